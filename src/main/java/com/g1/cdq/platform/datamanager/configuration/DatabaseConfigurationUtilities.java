package com.g1.cdq.platform.datamanager.configuration;

import com.g1.cdq.platform.datamanager.DatabaseMetaData;
import com.g1.cdq.platform.datamanager.SegmentMetaData;
import com.g1.cdq.platform.datamanager.TableMetaData;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * Contains static utilities that can be used to manipulate data associated with the database structure
 * definitions for configuration metadata.
 */
public final class DatabaseConfigurationUtilities
{
    /**
     * Private default constructor for a static class.
     */
    private DatabaseConfigurationUtilities()
    {
    }

    /**
     * Reads database and table meta data from the specified input stream that represents an XML document
     * and adds the meta data read from the document to the specified destination collection.
     *
     * @param destinationCollection The collection that any {@link DatabaseMetaData} objects
     *      should be added to.
     * @param inputStream The input stream representing the XML document to process.
     *
     * @throws IOException If the document cannot be read.
     */
    @SuppressWarnings("unchecked")
    public static void readMetaData(
        Collection destinationCollection,
        InputStream inputStream )
        throws IOException
    {
        // Only DocumentException is wrapped; NumberFormatException from a bad "version" and
        // NullPointerException from missing elements still escape unchecked.
        try
        {
            SAXReader reader = new SAXReader();
            // Must run before read so the parse never fetches external entities or DTDs.
            disableExternalEntities( reader );
            Document d = reader.read( inputStream );

            Iterator databaseElementIterator = d.getRootElement().elementIterator( "database" );
            while ( databaseElementIterator.hasNext() )
            {
                Element databaseElement = (Element)databaseElementIterator.next();

                DatabaseMetaData dmd = new DatabaseMetaData(
                    databaseElement.attributeValue( "name" ),
                    Integer.parseInt( databaseElement.attributeValue( "version" ) )
                );
                // Added before its tables are read, so a failure part way leaves a partly filled
                // entry in the collection.
                destinationCollection.add( dmd );

                readDatabaseMetaData( dmd, databaseElement );
            }
        }
        catch ( DocumentException e )
        {
            // initCause returns Throwable, so the cast is needed to throw it as IOException.
            throw (IOException)new IOException( "Can't read XML document!" ).initCause( e );
        }
    }

    /**
     * Turns off loading of external entities and DTDs on the specified reader; a parser that does not
     * support these features is used as it is.
     *
     * @param reader The reader to configure.
     */
    private static void disableExternalEntities(
        SAXReader reader )
    {
        try
        {
            // Each setFeature may throw; a failure on the first skips the rest, leaving the reader
            // as it was.
            reader.setFeature( "http://xml.org/sax/features/external-general-entities", false );
            reader.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
            reader.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false );
        }
        catch ( SAXException e )
        {
            // Logged only; parsing goes on with the parser's defaults.
            log.warn( "Unable to disable external entity processing", e );
        }
    }

    /**
     * Populates the specified {@link DatabaseMetaData} object with the information provided by the
     * specified XML element.
     *
     * @param dmd The {@link DatabaseMetaData} object to populate from the XML element.
     * @param databaseElement The XML element containing the database meta data information to populate to the meta data
     *      object with.
     */
    @SuppressWarnings("unchecked")
    private static void readDatabaseMetaData(
        DatabaseMetaData dmd,
        Element databaseElement )
    {
        // The "tables" element is required; without it element returns null and this throws
        // NullPointerException.
        Iterator tableElementIterator = databaseElement.element( "tables" ).elementIterator( "table" );
        while ( tableElementIterator.hasNext() )
        {
            Element tableElement = (Element)tableElementIterator.next();

            String tableName = tableElement.attributeValue( "name" );
            String isSharedText = tableElement.attributeValue( "is-shared" );
            // Missing attribute means false; any text other than "true" (case ignored) is also
            // false.
            boolean isTableShared = ( isSharedText == null ) ? false : Boolean.valueOf( isSharedText );

            // The shared flag becomes TableMetaData's enumeration flag.
            TableMetaData tmd = new TableMetaData( tableName, isTableShared );
            // Filled before addTable, so the database only receives complete tables.
            readTableMetaData( tmd, tableElement );

            dmd.addTable( tmd );
        }

        // "segments" is required in the same way as "tables".
        Iterator segmentElementIterator = databaseElement.element( "segments" ).elementIterator( "segment" );
        while ( segmentElementIterator.hasNext() )
        {
            Element segmentElement = (Element)segmentElementIterator.next();

            SegmentMetaData smd = new SegmentMetaData( segmentElement.attributeValue( "name" ) );
            readSegmentMetaData( smd, segmentElement );

            dmd.addSegment( smd );
        }
    }

    /**
     * Populates the specified {@link TableMetaData} object with the information provided by the
     * specified XML element.
     *
     * @param tmd The {@link TableMetaData} object to populate from the XML element.
     * @param tableElement The XML element containing the table meta data information to populate to the meta data
     *      object with.
     */
    @SuppressWarnings("unchecked")
    private static void readTableMetaData(
        TableMetaData tmd,
        Element tableElement )
    {
        // "columns" is required, unlike "indexes" and "references", which are checked for null
        // below.
        Iterator columnElementIterator = tableElement.element( "columns" ).elementIterator( "column" );
        while ( columnElementIterator.hasNext() )
        {
            Element columnElement = (Element)columnElementIterator.next();

            String columnName = columnElement.attributeValue( "name" );
            String className  = columnElement.attributeValue( "type" );
            String isPrimaryKeyText = columnElement.attributeValue( "is-primary-key" );
            boolean isPrimaryKey = ( isPrimaryKeyText == null ) ? false : Boolean.valueOf( isPrimaryKeyText );

            Class<?> columnClass;
            try
            {
                // A null "type" attribute makes forName throw NullPointerException, which is not
                // caught here.
                columnClass = Class.forName( className );
            }
            catch (ClassNotFoundException e)
            {
                // Falling back to Object lets loading continue; the column then accepts any value
                // type.
                columnClass = Object.class;
                log.error( "Unrecognized column class " + className + "; assuming type of Object", e );
            }

            tmd.addColumn( columnName, columnClass, isPrimaryKey );
        }

        if ( tableElement.element( "indexes" ) != null )
        {
            Iterator indexElementIterator = tableElement.element( "indexes" ).elementIterator( "index" );
            while ( indexElementIterator.hasNext() )
            {
                Element indexElement = (Element)indexElementIterator.next();

                readIndex( tmd, indexElement );
            }
        }

        if ( tableElement.element( "references" ) != null )
        {
            Iterator referenceElementIterator = tableElement.element( "references" ).elementIterator( "reference" );
            while ( referenceElementIterator.hasNext() )
            {
                Element referenceElement = (Element)referenceElementIterator.next();

                readReference( tmd, referenceElement );
            }
        }
    }

    /**
     * Adds an index to a {@link TableMetaData} object from an index XML element that occurs within a database
     * configuration XML document.
     *
     * @param tmd   The {@link TableMetaData} object to add the index to.
     * @param indexElement  The index XML element to extract the index information from.
     */
    @SuppressWarnings("unchecked")
    private static void readIndex(
        TableMetaData tmd,
        Element indexElement )
    {
        String indexName = indexElement.attributeValue( "name" );

        Iterator indexColumnElementIterator = indexElement.elementIterator( "column" );

        // The index is created before its columns so the returned number can address it; an index
        // with no columns is still added.
        int indexNumber = tmd.addIndex( indexName );
        while ( indexColumnElementIterator.hasNext() )
        {
            Element indexColumnElement = (Element)indexColumnElementIterator.next();

            tmd.addIndexColumn( indexNumber, indexColumnElement.attributeValue( "name" ) );
        }
    }

    /**
     * Adds a reference to a {@link TableMetaData} object from a reference XML element that occurs within a database
     * configuration XML document.
     *
     * @param tmd   The {@link TableMetaData} object to add the reference to.
     * @param referenceElement  The reference XML element to extract the reference information from.
     */
    @SuppressWarnings("unchecked")
    private static void readReference(
        TableMetaData tmd,
        Element referenceElement )
    {
        String referenceName = referenceElement.attributeValue( "name" );
        String toTable = referenceElement.attributeValue( "to-table" );

        // The referenced table is not checked to exist; names are stored as read.
        int referenceNumber = tmd.addReference( referenceName, toTable );

        Iterator referenceColumnPairElementIterator = referenceElement.elementIterator( "column-pair" );
        while ( referenceColumnPairElementIterator.hasNext() )
        {
            Element referenceColumnPairElement = (Element)referenceColumnPairElementIterator.next();

            // Missing attributes are stored as null pairs.
            String fromColumn = referenceColumnPairElement.attributeValue( "from-column" );
            String toColumn = referenceColumnPairElement.attributeValue( "to-column" );

            tmd.addReferenceColumnPair( referenceNumber, fromColumn, toColumn );
        }
    }

    /**
     * Populates the specified {@link SegmentMetaData} object with the information provided by the
     * specified XML element.
     *
     * @param smd The {@link SegmentMetaData} object to populate from the XML element.
     * @param segmentElement The XML element containing the segment meta data information to populate to the meta data
     *      object with.
     */
    @SuppressWarnings("unchecked")
    private static void readSegmentMetaData(
        SegmentMetaData smd,
        Element segmentElement )
    {
        Iterator segmentTableElementIterator = segmentElement.elementIterator( "table" );

        while ( segmentTableElementIterator.hasNext() )
        {
            Element segmentTableElement = (Element)segmentTableElementIterator.next();

            // Table names are not checked against the database's tables.
            smd.addTable( segmentTableElement.attributeValue( "name" ) );
        }
    }

    /**
     * Static field initialised at class load, before any method can log.
     */
    private static final Log log = LogFactory.getLog( DatabaseConfigurationUtilities.class );
}
