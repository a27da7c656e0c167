package com.ixdedex.hyim;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdedex.R;
import com.ixdedex.hyim.activity.ChatActivity;
import com.ixdedex.hyim.provider.SmsProvider;
import com.ixdedex.hyim.view.expression.ExpressionUtil;
import com.ixdedex.hyim.view.expression.ExpressionView;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ExpressionTest extends AppTestBase {

    private static int images(CharSequence text) {
        return ((Spanned) text).getSpans(0, text.length(), ImageSpan.class).length;
    }

    @Test
    public void pickedExpressionIsSentAndShownAsImageOnBothSides() throws Exception {
        loginApp("alice");
        XMPPConnection bob = peer("bob");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent().putExtra(ChatActivity.CLICKACCOUNT, BOB)).setup().get();
        EditText input = (EditText) chat.findViewById(R.id.et_body);
        shadowOf(chat).setCurrentFocus(input);
        input.setText("hi ");
        input.setSelection(3);
        chat.findViewById(R.id.iv_expBtn).performClick();
        ExpressionView expressions = (ExpressionView) chat.findViewById(R.id.expView);
        assertEquals(View.VISIBLE, expressions.getVisibility());
        expressions.performItemClick(null, 2, 2);
        assertEquals("hi [/f002]", input.getText().toString());
        assertEquals(1, images(input.getText()));
        chat.findViewById(R.id.btn_send).performClick();
        waitFor(() -> first(SmsProvider.URI_SMS, "msgid", "body=?", "hi [/f002]") != null);

        Message reply = new Message(ALICE, Message.Type.chat);
        reply.setBody("[/f001]ok[/f005]");
        bob.sendPacket(reply);
        ListView list = (ListView) chat.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals(1, images(((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.content)).getText()));
        assertEquals(2, images(((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.content)).getText()));
    }

    @Test
    public void onlyKnownCodesBecomeImages() {
        assertEquals(0, images(ExpressionUtil.getText(RuntimeEnvironment.getApplication(), "[/f099] [/f00] plain")));
    }
}
