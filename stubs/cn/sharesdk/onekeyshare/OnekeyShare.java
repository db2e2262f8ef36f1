/* Stand-in for the share SDK's OnekeyShare: Android's share sheet, once the grant is recorded. */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;

import com.mob.MobSDK;

public class OnekeyShare {
    private String title;
    private String titleUrl;
    private String text;
    private String imageUrl;
    private String url;
    private boolean dialogMode;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setDialogMode(boolean dialogMode) {
        this.dialogMode = dialogMode;
    }

    /**
     * titleUrl, imageUrl and dialogMode are stored but never read here, unlike the library, whose
     * share panel uses them.
     */
    public void show(Context context) {
        if (MobSDK.isPolicyGranted()) {
            Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_SUBJECT, title)
                    .putExtra(Intent.EXTRA_TEXT, text + " " + url);
            context.startActivity(Intent.createChooser(send, title));
        }
    }
}
