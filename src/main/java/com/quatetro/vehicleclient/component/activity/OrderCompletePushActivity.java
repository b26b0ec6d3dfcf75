/*
 * Shows the order-complete screen: it inflates the layout, wires the share button and loads the
 * user's head image into the photo view. The image URL is read from preferences and fetched
 * through ImageFetcher, whose completion callback swaps in a round-cropped bitmap. Tapping share
 * opens RecommendFriendsActivity.
 */
package com.quatetro.vehicleclient.component.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.easymin.daijia.consumer.feimaxingclient.R;
import com.quatetro.vehicleclient.ui.base.BaseActivity;
import com.quatetro.vehicleclient.utils.PreferenceUtils;
import com.quatetro.vehicleclient.utils.Utils;

import org.droidparts.net.image.ImageFetchListener;
import org.droidparts.net.image.ImageFetcher;

public class OrderCompletePushActivity extends BaseActivity implements
        View.OnClickListener
{

    private Button btnShare;
    private ImageView imgPhoto;
    private ImageFetcher imageFetcher;
    private TextView tvResponse;
    private TextView tvRecomm;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_complete);
        // init must run before loadHeadImage, because the fetch is attached to imgPhoto, which
        // stays null until init looks it up.
        init();
        loadHeadImage();
    }

    private void init()
    {
        btnShare = (Button) findViewById(R.id.btn_complele_share);
        imgPhoto = (ImageView) findViewById(R.id.img_order_complete);
        tvResponse = (TextView) findViewById(R.id.tv_order_complete_response);
        tvRecomm = (TextView) findViewById(R.id.tv_order_complete_recomm);
        btnShare.setOnClickListener(this);
    }

    private void loadHeadImage()
    {
        // Reads the URL saved under the "headimgurl" key, falling back to an empty string when
        // nothing is stored.
        String url = PreferenceUtils.getString("headimgurl", "");

        imageFetcher = new ImageFetcher(this);
        imageFetcher.attachImage(url, imgPhoto, null, 0,
                new ImageFetchListener()
                {
                    @Override
                    public void onFetchAdded(ImageView imageView, String imgUrl)
                    {
                    }

                    @Override
                    public void onFetchProgressChanged(ImageView imageView,
                            String imgUrl, int kBTotal, int kBReceived)
                    {

                    }

                    @Override
                    public void onFetchFailed(ImageView imageView,
                            String imgUrl, Exception exception)
                    {

                    }

                    @Override
                    public void onFetchCompleted(ImageView imageView,
                            String imgUrl, Bitmap bm)
                    {
                        // Only the success callback acts on the result, so a failed fetch leaves
                        // the view as the layout set it. The bitmap shown is the rounded copy
                        // returned by Utils.getCroppedRoundBitmap.
                        imageView.setImageBitmap(Utils.getCroppedRoundBitmap(
                                bm, 65));

                    }

                });
    }

    @Override
    public void onClick(View v)
    {
        // A reference comparison is enough, since init registers this listener only on btnShare.
        if (v == btnShare)
        {
            Intent intent = new Intent(this, RecommendFriendsActivity.class);
            startActivity(intent);
        }

    }
}
