/*
 * Deletes files in the app's external documents directory whose names carry a yyyy-MM-dd date
 * after a run of digits and an underscore, when that date is earlier than yesterday.
 */
package com.solsavel.minegocio.util;

import android.annotation.SuppressLint;
import android.os.Environment;

import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LimpiarRecursos {

    public static void deleteOldDocuments(FragmentActivity activity){

        try {

            Calendar dayAgo = Calendar.getInstance();
            dayAgo.add(Calendar.DATE, -1);
            @SuppressLint("SimpleDateFormat") DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

            File dir = activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);

            if(dir.listFiles() == null)
                return;

            for(File file : dir.listFiles()){

                Pattern pat = Pattern.compile(".*\\d+_.*");
                Matcher mat = pat.matcher(file.getAbsolutePath());

                if(!mat.matches())
                    continue;

                // The text after the digits-underscore separator, with ".pdf" removed, is compared
                // as a string with yesterday's date. The fixed-width yyyy-MM-dd format makes this
                // order chronological, and the strict less-than keeps files dated yesterday and
                // today.
                String[] split = file.getAbsolutePath().split("\\d+_");

                if(split.length > 1){

                    String f = split[1].replaceAll("\\.pdf","");

                    if(f.compareTo(dateFormat.format(dayAgo.getTime())) < 0){

                        file.delete();
                    }
                }
            }

        }catch (Exception e){

            e.printStackTrace();
        }
    }

}
