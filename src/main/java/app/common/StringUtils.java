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

    /**
     * Whether str holds search; false when either is null.
     */
    public static boolean contains(CharSequence str, CharSequence search) {
        return str != null && search != null && str.toString().contains(search);
    }
}
