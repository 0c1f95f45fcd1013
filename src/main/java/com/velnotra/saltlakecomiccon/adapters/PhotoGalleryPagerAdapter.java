/*
 * Supplies a ViewPager with one TouchImageView per file name. A page is built when the pager asks
 * for it and removed when the pager drops it. Each page loads Constants.BASE_IMAGE_URL, then
 * "/tmp", then the file name, through Picasso. The view itself serves as the page key, which
 * isViewFromObject compares by identity.
 */
package com.velnotra.saltlakecomiccon.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.kr4.kr4lib.views.TouchImageView;
import com.squareup.picasso.Picasso;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.utils.Constants;

import java.util.List;

/**
 * One zoomable page per event map. Each page loads the map's "/tmp" image from the event's image
 * root; a map that cannot be loaded shows the download-failure image.
 */
public class PhotoGalleryPagerAdapter extends PagerAdapter {

    private Context context;
    private List<String> fileNames;

    public PhotoGalleryPagerAdapter(Context context, List<String> fileNames) {
        this.context = context;
        this.fileNames = fileNames;
    }

    @Override
    public int getCount() {
        return fileNames.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TouchImageView imageView = new TouchImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // The file name follows "/tmp" directly, so each name has to begin with its own separator;
        // a name "a.png" would make the path end in "tmpa.png".
        Picasso.with(context).load(Constants.BASE_IMAGE_URL + "/tmp" + fileNames.get(position))
                .placeholder(R.drawable.loadingimage).error(R.drawable.downloadfail).into(imageView);

        // MATCH_PARENT makes the view fill the page, so FIT_CENTER scales the whole map to the
        // page size.
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
