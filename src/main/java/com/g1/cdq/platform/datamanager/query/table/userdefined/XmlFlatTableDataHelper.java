/*
 * Turns text arriving through SAX-style character callbacks into delimited lines for a
 * RecordStorer. Characters collect in a buffer that is flushed at each newline. The first
 * non-blank line is split and handed over as the header, and later lines go over as rows.
 * setDelimiterCharacter must be called before the first line completes. finish must end each
 * block, flushing the last line and resetting header and skip state for the next block.
 */
package com.g1.cdq.platform.datamanager.query.table.userdefined;

import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class XmlFlatTableDataHelper
{

	private static final Log log = LogFactory.getLog(XmlFlatTableDataHelper.class);
	private Locator _locator;
	private StringBuffer _buffer;
	private RecordStorer _recordStorer;
	private Pattern _splitPattern;
	private String[] _columnNames;
	private boolean _shouldSkip;

	public XmlFlatTableDataHelper(RecordStorer recordStorer) {
		_recordStorer = recordStorer;
		_buffer = new StringBuffer();
		_shouldSkip = false;
	}

	public void setDocumentLocator(Locator locator) {
		_locator = locator;
	}

	public void setDelimiterCharacter(String delimiterCharacter) throws SAXException {
		if (delimiterCharacter.length() == 0) {
			throw new SAXParseException("A delimiter character must be specified", _locator);
		}
		else if (delimiterCharacter.length() > 1) {
			throw new SAXParseException("Delimiters may only be one character long", _locator);
		}
		else {
			// The backslash makes a punctuation delimiter such as '|' or '.' match literally
			// instead of acting as a regex operator.
			_splitPattern = Pattern.compile("\\"+delimiterCharacter.charAt(0));
		}
	}

	public void characters(char[] ch, int start, int length) throws SAXException {
		int end = start+length;
		for (int i = start; i < end; i++) {
			// A line may span several calls because the buffer carries partial text: "a,b" then
			// ",c", a newline and "d" yield the line "a,b,c" and leave "d" waiting.
			if (ch[i] == '\n') {
				readLine(_buffer.toString());
				_buffer.delete(0, _buffer.length());
			}
			else {
				_buffer.append(ch[i]);
			}
		}
	}

	public void finish() throws SAXException {
		if (_buffer.length() > 0) {
			readLine(_buffer.toString());
		}
		_buffer.delete(0, _buffer.length());
		_columnNames = null;
		_shouldSkip = false;
	}

	private void readLine(String line) throws SAXParseException {
		// After a refused header every line is ignored until finish clears the flag.
		if (_shouldSkip) {
			return;
		}
		// Trimming also strips a trailing carriage return, and blank lines are skipped rather than
		// sent as rows.
		line = line.trim();
		if (line.length() == 0) {
			return;
		}
		// A limit of -1 keeps trailing empty fields, so "x,," gives three values and still matches
		// a three-column header.
		String[] columnValues = _splitPattern.split(line, -1);
		if (_columnNames == null) {
			mapDataColumns(columnValues);
		}
		else {
			readDataLine(columnValues);
		}
	}

	private void mapDataColumns(String[] columnValues) throws SAXParseException {
		// Column names are recorded even when refused, so no later line is taken as a second
		// header; the skip flag blocks those lines instead.
		_shouldSkip = !_recordStorer.setColumns(columnValues);
		_columnNames = columnValues;
	}

	private void readDataLine(String[] columnValues) throws SAXParseException {
		_recordStorer.set(columnValues);
	}

}
