package com.telsalio.patriarch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.hy.core.activity.WebActivity;
import com.telsalio.patriarch.AppTestBase;
import com.telsalio.patriarch.R;
import com.telsalio.patriarch.util.SharedUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class SplashActivityTest extends AppTestBase {

    @Test
    public void firstLaunchShowsAgreementWithBothLinks() {
        SplashActivity splash = start(SplashActivity.class, null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView text = dialog.findViewById(R.id.text_web);
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        String[] titles = {"用户协议", "隐私政策"};
        for (int i = 0; i < 2; i++) {
            Spanned s = (Spanned) text.getText();
            assertEquals("《" + titles[i] + "》", s.subSequence(s.getSpanStart(links[i]), s.getSpanEnd(links[i])).toString());
            links[i].onClick(text);
            assertEquals(titles[i], nextStarted().getStringExtra(WebActivity.TITLE));
        }
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        assertTrue(SharedUtils.getFirst(splash));
    }
}
