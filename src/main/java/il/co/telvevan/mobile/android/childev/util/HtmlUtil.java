/*
 * Removes every <style> block and keeps only the <body> content when present, then turns the
 * result into styled text.
 */
package il.co.telvevan.mobile.android.childev.util;

import android.text.Html;
import android.text.Spanned;

public class HtmlUtil {
    public static Spanned fromHtml(String html) {
        String htmlBody = html;
        while(htmlBody.contains("<style>")) {
            // 8 is the length of "</style>". Only exact lowercase tags without attributes are
            // matched.
            htmlBody = htmlBody.substring(0, htmlBody.indexOf("<style>")) + htmlBody.substring(htmlBody.indexOf("</style>") + 8, htmlBody.length());
        }
        if (htmlBody.contains("<body>"))
            htmlBody = htmlBody.substring(htmlBody.indexOf("<body>") + 6, htmlBody.indexOf("</body>"));
        return Html.fromHtml(htmlBody);
    }
}
