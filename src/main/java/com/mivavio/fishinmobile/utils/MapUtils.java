/*
 * Converts degree, minute and second entries from eight text fields into signed decimal latitude
 * and longitude. getCoordinates parses each part on its own, sums the parts, applies the
 * hemisphere letter and returns the values together with the direction texts.
 */
package com.mivavio.fishinmobile.utils;

import android.content.Context;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

public class MapUtils {
    /**
     * The context is accepted but not kept.
     */
    public MapUtils(Context context) {

    }

    /**
     * Each part that is empty or not a number counts as 0, so partial input still yields a value.
     */
    public List getCoordinates(EditText latDirectionText,EditText latGradeText,EditText latMinsText,EditText latSecsText,
                                                   EditText longDirectionText,EditText longGradeText, EditText longMinsText, EditText longSecsText){

        String latGradeTextString = latGradeText.getText().toString().trim();
        String latMinsTextString = latMinsText.getText().toString().trim();
        String latSecsTextString = latSecsText.getText().toString().trim();

        String longGradeTextString = longGradeText.getText().toString().trim();
        String longMinsTextString = longMinsText.getText().toString().trim();
        String longSecsTextString = longSecsText.getText().toString().trim();

        double latGrade = 0.0;
        double latmins = 0.0;
        double latSeconds = 0.0;

        double latitude = 0.0;
        double longGrade = 0.0;
        double longmins = 0.0;
        double longSeconds = 0.0;

        double longitude = 0.0;

        if(latGradeTextString.length() > 0) {
            try {
                latGrade = Double.parseDouble(latGradeTextString);
            } catch (NumberFormatException e){
                latGrade = 0.0;
            }

        }
        if(latMinsTextString.length() > 0) {
            try {
                latmins = Double.parseDouble(latMinsTextString);
            } catch (NumberFormatException e){
                latmins = 0.0;
            }

        }
        if(latSecsTextString.length() > 0) {
            try {
                latSeconds = Double.parseDouble(latSecsTextString);
            } catch (NumberFormatException e){
                latSeconds = 0.0;
            }
        }
        // Example: 45, 30 and 36 give 45 + 30/60 + 36/3600 = 45.51.
        latitude = latGrade + latmins/60 + latSeconds/3600;

        if(longGradeTextString.length() > 0) {
            try {
                longGrade = Double.parseDouble(longGradeTextString);
            } catch (NumberFormatException e){
                longGrade = 0.0;
            }
        }
        if(longMinsTextString.length() > 0) {
            try {
                longmins = Double.parseDouble(longMinsTextString);
            } catch (NumberFormatException e){
                longmins = 0.0;
            }
        }
        // A bad seconds value leaves the initial 0.0, the same result as the other fields give.
        if(longSecsTextString.length() > 0) {
            try {
                longSeconds = Double.parseDouble(longSecsTextString);
            } catch (NumberFormatException e){

            }
        }
        longitude = longGrade + longmins/60 + longSeconds/3600;

        // Direction text is not trimmed; only an exact S or W, in either case, makes the value
        // negative, and any other text leaves it positive.
        String latDirection =   latDirectionText.getText().toString();
        String longDirection =   longDirectionText.getText().toString();
        if(latDirection.equalsIgnoreCase("S")){
            latitude = -latitude;
        }
        if(longDirection.equalsIgnoreCase("W")){
            longitude = -longitude;
        }
        // Raw list in fixed order: latitude as a Double, latitude direction text, longitude as a
        // Double, longitude direction text.
        List coordinates = new ArrayList();
        coordinates.add(latitude);
        coordinates.add(latDirection);
        coordinates.add(longitude);
        coordinates.add(longDirection);
        return coordinates;
    }
}
