/*
 * Five-star rating control. Tapping a star sets the rating to that star's position, redraws the
 * stars so that every star up to it uses the active image, and then notifies a weakly held
 * OnRatingChangedListener. setRating serves both taps and outside callers and keeps the stored
 * value and the images in step.
 */
package com.velnotra.saltlakecomiccon.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velnotra.saltlakecomiccon.R;

import java.lang.ref.WeakReference;

public class RatingView extends LinearLayout implements View.OnClickListener
{
    private ImageView star1;
    private ImageView star2;
    private ImageView star3;
    private ImageView star4;
    private ImageView star5;
    /**
     * The array order fixes the index used by setRating: stars[0] is star1, through stars[4] for
     * star5.
     */
    private ImageView[] stars;
    /**
     * Starts at 0, but until setRating is called the star images are whatever the layout defines.
     */
    private int rating;
    private WeakReference<OnRatingChangedListener> listener;


    // =========================================================
    //                     Constructors
    // =========================================================

    public RatingView(Context context)
    {
        super(context);

        setupView(context);
    }

    public RatingView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        setupView(context);
    }

    // =========================================================
    //                  Initialization methods
    // =========================================================

    /**
     * Sets up the view elements
     *
     * @param context the context that is being used
     */
    private void setupView(Context context)
    {
        // inflate the root view
        View rootView = View.inflate(context, R.layout.view_rating, this);

        star1 = (ImageView) rootView.findViewById(R.id.star1);
        star2 = (ImageView) rootView.findViewById(R.id.star2);
        star3 = (ImageView) rootView.findViewById(R.id.star3);
        star4 = (ImageView) rootView.findViewById(R.id.star4);
        star5 = (ImageView) rootView.findViewById(R.id.star5);

        stars = new ImageView[]{star1, star2, star3, star4, star5};

        // set the listeners
        for(ImageView star : stars)
        {
            star.setOnClickListener(this);
        }
    }

    // =========================================================
    //                  View.OnClickListener methods
    // =========================================================

    @Override
    public void onClick(View view)
    {
        // Each star sets a rating equal to its position, 1 to 5.
        if(view == star1)
        {
            setRating(1);
        }
        else if(view == star2)
        {
            setRating(2);
        }
        else if(view == star3)
        {
            setRating(3);
        }
        else if(view == star4)
        {
            setRating(4);
        }
        else if(view == star5)
        {
            setRating(5);
        }

        // Call the delegate
        if(listener != null && listener.get() != null)
        {
            // Called after the stars are redrawn, so getRating on the passed view already returns
            // the new value. It also fires when the same star is tapped again.
            listener.get().ratingChanged(this);
        }
    }

    // =========================================================
    //                  Getter/Setter methods
    // =========================================================

    public int getRating()
    {
        return rating;
    }

    /**
     * Set Rating will set the stars according to the rating
     *
     * @param rating the rating to show in the stars
     */
    public void setRating(int rating)
    {
        // The value is stored unchecked, and setting it from code does not call the listener; only
        // taps in onClick do.
        this.rating = rating;

        for(int i = 0; i < stars.length; i++)
        {
            // Star i (0-based) is active when rating > i. A rating of 3 lights indices 0, 1 and 2
            // and clears 3 and 4; 0 or less clears all five; 6 or more lights all five.
            if(rating > i)
            {
                stars[i].setImageResource(R.drawable.rate_star_active);
            }
            else
            {
                stars[i].setImageResource(R.drawable.rate_star);
            }
        }
    }

    // =========================================================
    //                  Callback interface methods
    // =========================================================

    public interface OnRatingChangedListener
    {
        public void ratingChanged(RatingView ratingView);
    }

    /**
     * Set the on rating change listener
     *
     * @param onRatingChangeListener the listener to set
     */
    public void setOnRatingChangeListener(OnRatingChangedListener onRatingChangeListener)
    {
        // Only a weak reference is kept, so the caller must hold the listener strongly for
        // callbacks to continue.
        this.listener = new WeakReference<>(onRatingChangeListener);
    }

}
