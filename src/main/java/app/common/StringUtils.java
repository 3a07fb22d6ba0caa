package app.common;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {


    /**
     * remove '\n'
     * */
    public static String removeNewlines(String str){
        String strNoNewlines = "";
        if(str != null){
            String regEx = "\n";
            Pattern pat = Pattern.compile(regEx);
            Matcher mat = pat.matcher(str);
            strNoNewlines = mat.replaceAll("");
        }
        return strNoNewlines;
    }



}
