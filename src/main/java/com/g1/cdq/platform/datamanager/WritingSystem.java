package com.g1.cdq.platform.datamanager;

import java.util.HashMap;
import java.util.Map;

/**
 * An enumeration of possible writing systems that can be used when performing match or name search
 * operations.
 */
public enum WritingSystem
{
    /**
     * Romanized alphabet.
     */
    Romanized               ( 1 ),
    /**
     * Arabic alphabet.
     */
    Arabic                  ( 2 ),
    /**
     * Chinese alphabet.
     */
    Chinese                 ( 3 ),
    /**
     * Korean alphabet.
     */
    Korean                  ( 4 ),
    /**
     * Japanese kana alphabets.
     */
    JapaneseKana            ( 5 ),
    /**
     * Japanese Kanji alphabet.
     */
    JapaneseKanji           ( 6 )
    ;

    /**
     * Gets the code for the writing system.
     *
     * @return The code for the writing system.
     */
    public int getCode()
    {
        return code;
    }

    /**
     * Gets the writing system enumeration for the specified code.
     *
     * @param code  The code to look up the writing system enumeration for.
     *
     * @return The writing system enumeration, or null if one was not defined for the code.
     */
    public static WritingSystem getWritingSystem( int code )
    {
        // Returns null for an unknown code; autoboxing makes the Integer key equal to the stored
        // one.
        return map.get( code );
    }

    /**
     * Gets the default writing system to be used if one was not specified.
     *
     * @return The default writing system to use.
     */
    public static WritingSystem getDefault()
    {
        return Romanized;
    }

    /**
     * Codes must be unique; a duplicate would make the static map keep only the last constant.
     */
    WritingSystem( int code )
    {
        this.code = code;
    }

    private int  code;

    private static Map<Integer, WritingSystem> map;
    /**
     * Enum constants are created before this block runs, so getCode is already valid here. A new
     * constant must also be put here or lookup returns null.
     */
    static
    {
        map = new HashMap<Integer, WritingSystem>();
        map.put( Romanized.getCode(), Romanized );
        map.put( Arabic.getCode(), Arabic );
        map.put( Chinese.getCode(), Chinese );
        map.put( Korean.getCode(), Korean );
        map.put( JapaneseKana.getCode(), JapaneseKana );
        map.put( JapaneseKanji.getCode(), JapaneseKanji );
    }
}
