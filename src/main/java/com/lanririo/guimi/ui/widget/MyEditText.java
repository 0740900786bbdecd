package com.lanririo.guimi.ui.widget;

import android.content.ClipboardManager;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.lanririo.guimi.ui.PostNewsGridActivity;

/**
 * 限制粘贴字符个数的EditText
 */

public class MyEditText extends EditText {
    /**
     * Paste limit in characters. Typed input is not limited here.
     */
    private int maxLength = 200;

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    //粘贴
    @Override
    public boolean onTextContextMenuItem(int id) {
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);

        switch (id){
            case android.R.id.paste://如果是点击的粘贴功能
                CharSequence clipText = clipboard.getText();//获取要粘贴的内容
                if (clipText!=null&&clipText.length()>0){//如果要粘贴的内容不为空
                    int originalLength = getText().toString().length();//获取输入框原有的字符串长度，用于计算粘贴后的字符长度
                    // On overflow the full text is kept in PostNewsGridActivity and the system
                    // clipboard is replaced with a cut-down copy before the paste runs. For
                    // example, 150 chars present and 80 pasted gives 230 > 200, so 50 chars stay
                    // on the clipboard.
                    if (clipText.length()+originalLength>maxLength){//不允许输入超过maxLength个字符
                        PostNewsGridActivity.overflowPasteText = clipText.toString();
                        // Math.max keeps the end index at 0 or more when the field already holds
                        // maxLength or more characters.
                        clipboard.setText(clipText.subSequence(0, Math.max(0, maxLength -originalLength)));//将剩余的字符设为粘贴板的值
                    }
                }
                break;
        }

        return super.onTextContextMenuItem(id);
    }
}
