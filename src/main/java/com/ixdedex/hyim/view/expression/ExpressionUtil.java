package com.ixdedex.hyim.view.expression;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.ixdedex.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情：代码 [/f000] 至 [/f005] 与其图片
 */
public class ExpressionUtil {
    public static final int[] IMAGES = {R.drawable.f000, R.drawable.f001, R.drawable.f002,
            R.drawable.f003, R.drawable.f004, R.drawable.f005};
    private static final Pattern CODE = Pattern.compile("\\[/f(\\d{3})\\]");

    public static String getCode(int index) {
        return String.format("[/f%03d]", index);
    }

    /**
     * 文本中的每个表情代码显示为其图片，其余文字不变
     */
    public static SpannableString getText(Context context, String text) {
        SpannableString spannable = new SpannableString(text);
        Matcher m = CODE.matcher(text);
        while (m.find()) {
            int index = Integer.parseInt(m.group(1));
            if (index < IMAGES.length) {
                spannable.setSpan(new ImageSpan(context, IMAGES[index]), m.start(), m.end(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }
}
