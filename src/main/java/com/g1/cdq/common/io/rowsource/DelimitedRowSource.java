package com.g1.cdq.common.io.rowsource;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads delimited rows from a reader. The first line is a header of field names; blank lines are
 * skipped. A field wrapped in the quote character may hold the delimiter, and a doubled quote
 * inside it stands for one quote.
 */
public class DelimitedRowSource {
    private char _delimiter;
    private char _quote;
    private BufferedReader _reader;
    private String[] _fieldNames;
    private String[] _fieldValues;
    /**
     * The line read ahead by hasMoreRows. It is null once nextRow has taken it or the input is
     * exhausted.
     */
    private String _nextLine;

    /**
     * Reads the header line at once; a source with no lines has no fields.
     */
    public DelimitedRowSource(char delimiter, char quote, BufferedReader reader) throws IOException {
        _delimiter = delimiter;
        _quote = quote;
        _reader = reader;
        String header = readNonBlankLine();
        _fieldNames = header == null ? new String[0] : split(header);
    }

    public int getFieldCount() {
        return _fieldNames.length;
    }

    public String getFieldName(int field) {
        return _fieldNames[field];
    }

    public boolean hasMoreRows() throws IOException {
        // Reads ahead only when nothing is pending, so repeated calls don't skip rows.
        if (_nextLine == null) {
            _nextLine = readNonBlankLine();
        }
        return _nextLine != null;
    }

    /**
     * Makes the next row current; hasMoreRows must have returned true.
     */
    public void nextRow() {
        _fieldValues = split(_nextLine);
        _nextLine = null;
    }

    public String getFieldValue(int field) {
        // Rows are not padded to the header's length, so an index past this row's fields throws.
        return _fieldValues[field];
    }

    private String readNonBlankLine() throws IOException {
        String line = _reader.readLine();
        while (line != null && line.trim().length() == 0) {
            line = _reader.readLine();
        }
        return line;
    }

    /**
     * Quotes are dropped wherever they occur, not only at field edges, and fields are not trimmed.
     * With ',' and '"', the line a,"b,""c""", gives three fields: a, then b,"c", then an empty
     * one.
     */
    private String[] split(String line) {
        List<String> fields = new ArrayList<String>();
        StringBuilder field = new StringBuilder();
        boolean isQuoted = false;
        for (int i = 0; i < line.length(); i++) {
            char ch = line.charAt(i);
            if (ch == _quote) {
                // A doubled quote is an escape only inside a quoted field. Outside one it opens
                // and closes a quote and adds nothing.
                if (isQuoted && i + 1 < line.length() && line.charAt(i + 1) == _quote) {
                    field.append(ch);
                    i++;
                } else {
                    isQuoted = !isQuoted;
                }
            } else if (ch == _delimiter && !isQuoted) {
                fields.add(field.toString());
                field.setLength(0);
            } else {
                field.append(ch);
            }
        }
        // The last field is always added, so n delimiters outside quotes give n+1 fields.
        fields.add(field.toString());
        return fields.toArray(new String[fields.size()]);
    }
}
