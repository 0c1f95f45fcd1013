/*
 * Builds the story screen in onCreate from three Intent extras. It renders content as HTML with
 * tappable links, appends imagePath to the image root from EventConfiguration and loads it with
 * Picasso, and passes titleText to the header set up by DetailViewActivity. Back simply closes the
 * activity, and getTrackingName reports the screen as FeatureDetail.
 */
package com.velnotra.saltlakecomiccon.activities.detail;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.activities.DetailViewActivity;
import com.velnotra.saltlakecomiccon.store.EventConfiguration;

/**
 * Shows one news story: the "titleText" extra in the header, the "content" extra as HTML and the
 * image at the "imagePath" extra, a path under the event's image root.
 */
public class FeatureDetailActivity extends DetailViewActivity {

    private ImageView featureImage;
    private TextView featureContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_feature_detail);

        featureImage = (ImageView) findViewById(R.id.featureImage);
        featureContent = (TextView) findViewById(R.id.featureContent);

        String content = getIntent().getStringExtra("content");
        if (content != null) {
            featureContent.setText(Html.fromHtml(content));
            // LinkMovementMethod makes the links in the rendered HTML respond to taps; without it
            // they would be drawn but inert.
            featureContent.setMovementMethod(LinkMovementMethod.getInstance());
        }

        String imagePath = getIntent().getStringExtra("imagePath");
        // Both a missing and an empty path hide the image view, so the bare image root is never
        // requested on its own.
        if (imagePath != null && !imagePath.equals("")) {
            // The path is appended with no separator, so it must carry whatever separator the root
            // lacks; for example, a root R and a path "/a.jpg" give R followed by "/a.jpg".
            String url = EventConfiguration.getInstance(this).getImageRootURL() + imagePath;
            // While the download runs, the loading image shows; if the download fails, the
            // download-failure image replaces it.
            Picasso.with(this).load(url).placeholder(R.drawable.loadingimage).error(R.drawable.downloadfail).into(featureImage);
        } else {
            featureImage.setVisibility(View.GONE);
        }

        setupHeader(getIntent().getStringExtra("titleText"));
    }

    @Override
    public void backClicked() {
        finish();
    }

    @Override
    public String getTrackingName() {
        return "FeatureDetail";
    }
}
