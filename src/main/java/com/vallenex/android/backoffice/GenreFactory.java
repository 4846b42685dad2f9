/*
 * Builds a GenreUnit whose genre is one string, from whichever of four JSON shapes the object
 * carries. The shapes are checked in order, and the first key found wins: an array of objects with
 * names, a single genre string, a category list of values, or a genreList string. Lists are joined
 * with ", " through concatGenres. When no key matches, the genre is "".
 */
package com.vallenex.android.backoffice;

import com.vallenex.android.ItvArray;
import com.vallenex.android.ItvJSONParser;
import com.vallenex.android.interfaces.GenreUnit;
import com.vallenex.android.interfaces.impl.GenreImpl;
import com.vallenex.android.utils.ItvLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GenreFactory {
    private final static String TAG = GenreFactory.class.getSimpleName();

    private static final String GENRE_ARRAY_TAG         = "genres";
    private static final String GENRE_NAME_TAG          = "name";
    private static final String SINGLE_GENRE_TAG        = "genre";
    private static final String LIST_GENRES_TAG         = "category";
    private static final String LIST_GENRE_ITEM_TAG     = "value";
    private static final String RECT_TASK_GENRE_LIST_TAG= "genreList";
    private static final String CONCAT_GENRES = "genre";

    /**
     * If the genres array is empty or fails to parse, the list stays null and the genre falls back
     * to the still-empty single value, "".
     */
    public static GenreUnit newUnit( ItvJSONParser<?> parser, JSONObject jsonObject ) {
        List<String> genreList = null;
        String singleGenre = "";
        GenreUnit unit = new GenreImpl();
        if( parser.has( jsonObject, GENRE_ARRAY_TAG ) ) {
            try {
                ItvArray genresList_content = parser.getItvArray(jsonObject, GENRE_ARRAY_TAG, SINGLE_GENRE_TAG );
                int len = genresList_content.length();
                if( len != 0 ) {
                    genreList = new ArrayList<String>( genresList_content.length() );
                    for ( int i = 0; i < len; i++ ) {
                        // Each entry must be an object with "name". A missing name throws
                        // JSONException, which is logged below, and the names read so far are
                        // discarded.
                        genreList.add(genresList_content.getJSONObject(i).getString(GENRE_NAME_TAG));
                    }
                }
            } catch (JSONException e) {
                ItvLog.w( TAG, "unable to parse " + jsonObject.toString() + " error " + e.toString());
            }
        }
        else if( parser.has( jsonObject, SINGLE_GENRE_TAG ) ) {
            singleGenre = parser.getString( jsonObject, SINGLE_GENRE_TAG );
        } else if( parser.has( jsonObject, LIST_GENRES_TAG ) ) {
            // Arrays.asList wraps the values in a fixed-size list, which is enough because the
            // list is only read while joining.
            String [] valuesList = ItvArray.toStringArray(parser.getJSONArray( jsonObject, LIST_GENRES_TAG, LIST_GENRE_ITEM_TAG));
            genreList = Arrays.asList(valuesList);
        } else if(  parser.has(jsonObject, RECT_TASK_GENRE_LIST_TAG )) {
            singleGenre = jsonObject.optString(RECT_TASK_GENRE_LIST_TAG);
        }

        // A non-null list takes priority even when it is empty: an empty category array gives "".
        unit.setGenre((null != genreList ? concatGenres(genreList) : singleGenre));
        return unit;
    }

    /**
     * The last two characters are removed as the trailing separator; an empty list gives an
     * empty string. ["Drama","Comedy"] gives "Drama, Comedy".
     */
    private static String concatGenres( List<String> genres ) {
        StringBuilder sb = new StringBuilder( "" );
        for( String genre : genres ) {
            sb.append( genre );
            sb.append(", ");
        }
        if( sb.length() > 0 ) {
            sb.delete( sb.length() - 2, sb.length() );
        }
        return sb.toString();
    }
}
