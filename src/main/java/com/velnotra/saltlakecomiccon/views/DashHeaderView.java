/*
 * Navigation header that inflates view_dash_header with six tappable option texts, a logo image
 * and a colored square, and keeps one option highlighted at a time. Tapping an option runs the
 * private selectOption. It clears every option background, tints headerSquare with that option's
 * transparent color, replays the logo and square animations, and highlights the text while
 * scrolling optionScrollView to center it. Only then is the listener told which option was chosen.
 * Taps on the logo or square go straight to menuClicked. The public selectOption(int) maps a
 * constant to its text and runs the same visual steps without a callback, and construction uses it
 * to select the home option.
 */
package com.velnotra.saltlakecomiccon.views;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velnotra.saltlakecomiccon.R;

public class DashHeaderView extends LinearLayout implements View.OnClickListener
{
    private View rootView;
    private View headerImage;
    private View headerSquare;
    private TextView homeText;
    private TextView panelText;
    private TextView guestText;
    private TextView vendorText;
    private TextView socialText;
    private TextView mapText;
    private ScrollView optionScrollView;
    /**
     * Held strongly and called in onClick without a null check, so setDashHeaderViewListener must
     * run before the user can tap any option, the logo or the square.
     */
    private DashHeaderViewListener dashHeaderViewListener;

    /**
     * The DashHeaderView Listener
     */
    public interface DashHeaderViewListener
    {
        /**
         * Receives one of the six option constants, after the tapped option has already been
         * highlighted and recolored.
         */
        public void optionSelected(int option);
        /**
         * Fired for taps on either headerImage or headerSquare; no highlight, color change or
         * animation happens for these taps.
         */
        public void menuClicked();
    }

    // Options enum
    public static final int HOME_OPTION = 0;
    /**
     * The values 0 to 5 serve as the keys of both selectOption switches and as the values passed
     * to optionSelected. Adding an option therefore needs a field, a case in each switch, a reset
     * line and an onClick branch.
     */
    public static final int PANEL_OPTION = 1;
    public static final int GUEST_OPTION = 2;
    public static final int VENDOR_OPTION = 3;
    public static final int SOCIAL_OPTION = 4;
    public static final int MAP_OPTION = 5;

    // =========================================================
    //                     Constructors
    // =========================================================

    public DashHeaderView(Context context)
    {
        this(context, null);
    }

    public DashHeaderView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // The one-argument constructor delegates here with null attrs, so both paths inflate and
        // wire the same layout.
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
        rootView = View.inflate(context, R.layout.view_dash_header, this);

        headerImage = rootView.findViewById(R.id.headerImage);
        headerSquare = rootView.findViewById(R.id.headerSquare);
        homeText = (TextView) rootView.findViewById(R.id.homeButton);
        panelText = (TextView) rootView.findViewById(R.id.panelButton);
        guestText = (TextView) rootView.findViewById(R.id.guestButton);
        vendorText = (TextView) rootView.findViewById(R.id.vendorButton);
        socialText = (TextView) rootView.findViewById(R.id.socialButton);
        mapText = (TextView) rootView.findViewById(R.id.mapButton);
        optionScrollView = (ScrollView) rootView.findViewById(R.id.optionScrollView);

        homeText.setOnClickListener(this);
        panelText.setOnClickListener(this);
        guestText.setOnClickListener(this);
        vendorText.setOnClickListener(this);
        socialText.setOnClickListener(this);
        mapText.setOnClickListener(this);
        headerImage.setOnClickListener(this);
        headerSquare.setOnClickListener(this);

        // Uses the public overload, which never calls the listener, so no optionSelected event
        // fires at construction; the listener is still null at this point anyway.
        selectOption(HOME_OPTION);
    }

    /**
     * The OnDraw method
     *
     * @param canvas the canvas object to use
     */
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

    }

    // =========================================================
    //                  View.OnCLickListener implementation
    // =========================================================
    @Override
    public void onClick(View view)
    {
        // Views are matched by reference against the fields found in setupView; clicks from any
        // other view fall through with no effect.
        if(view == homeText)
        {
            selectOption(view, HOME_OPTION);
            dashHeaderViewListener.optionSelected(HOME_OPTION);
        }
        else if(view == panelText)
        {
            selectOption(view, PANEL_OPTION);
            dashHeaderViewListener.optionSelected(PANEL_OPTION);
        }
        else if(view == guestText)
        {
            selectOption(view, GUEST_OPTION);
            dashHeaderViewListener.optionSelected(GUEST_OPTION);
        }
        else if(view == vendorText)
        {
            selectOption(view, VENDOR_OPTION);
            dashHeaderViewListener.optionSelected(VENDOR_OPTION);
        }
        else if(view == socialText)
        {
            selectOption(view, SOCIAL_OPTION);
            dashHeaderViewListener.optionSelected(SOCIAL_OPTION);
        }
        else if(view == mapText)
        {
            selectOption(view, MAP_OPTION);
            dashHeaderViewListener.optionSelected(MAP_OPTION);
        }
        else if(view == headerImage || view == headerSquare)
        {
            dashHeaderViewListener.menuClicked();
        }
    }

    /**
     * Selects the given option
     *
     * @param option the option to select
     */
    public void selectOption(int option)
    {
        // Defaults to homeText so an unknown option still has a view to highlight. For example,
        // selectOption(9) highlights the home text, while the private overload leaves the square
        // at background_color.
        View view = homeText;

        switch(option)
        {
            case HOME_OPTION:
                view = homeText;
                break;

            case PANEL_OPTION:
                view = panelText;
                break;

            case GUEST_OPTION:
                view = guestText;
                break;

            case VENDOR_OPTION:
                view = vendorText;
                break;

            case SOCIAL_OPTION:
                view = socialText;
                break;

            case MAP_OPTION:
                view = mapText;
                break;
        }

        // This path only updates visuals and does not notify the listener, so calling it from an
        // optionSelected handler does not re-enter that handler.
        selectOption(view, option);
    }

    /**
     * Selects the given option
     *
     * @param view the view that is being selected
     */
    private void selectOption(View view, int option)
    {
        // All six texts are cleared first, so only the view highlighted at the end keeps the
        // selected background.
        resetButtonBackgroundColors();

        // set the background color of the root header
        int backgroundColor = R.color.background_color;

        // Values outside 0 to 5 keep R.color.background_color.
        switch(option)
        {
            case HOME_OPTION:
                backgroundColor = R.color.home_transparent;
                break;

            case PANEL_OPTION:
                backgroundColor = R.color.schedule_transparent;
                break;

            case GUEST_OPTION:
                backgroundColor = R.color.guest_transparent;
                break;

            case VENDOR_OPTION:
                backgroundColor = R.color.vendor_transparent;
                break;

            case SOCIAL_OPTION:
                backgroundColor = R.color.social_transparent;
                break;

            case MAP_OPTION:
                backgroundColor = R.color.map_transparent;
                break;
        }

        // Only headerSquare receives the color; headerImage and the option texts are not recolored
        // here.
        changeColor(backgroundColor);

        // get the logos and start the animations
        pulsateLogo();

        // highlight the selected view and set the focus to the location
        highlightView(optionScrollView, view);
    }

    /**
     * Reset the button background colors
     */
    private void resetButtonBackgroundColors()
    {
        homeText.setBackgroundResource(R.color.transparent);
        panelText.setBackgroundResource(R.color.transparent);
        guestText.setBackgroundResource(R.color.transparent);
        vendorText.setBackgroundResource(R.color.transparent);
        socialText.setBackgroundResource(R.color.transparent);
        mapText.setBackgroundResource(R.color.transparent);
    }

    /**
     * Pulsate the logo image
     */
    private void pulsateLogo()
    {
        // Both animations are loaded afresh and started on every selection, replacing any
        // animation still running on these views, so repeated taps restart both effects.
        Animation animPulse = AnimationUtils.loadAnimation(getContext(), R.anim.pulsate);
        headerImage.startAnimation(animPulse);

        Animation animRotateIn = AnimationUtils.loadAnimation(getContext(), R.anim.tumble_in_left);
        headerSquare.startAnimation(animRotateIn);
    }

    /**
     * Change the background color for the header
     *
     * @param color the color resource id
     */
    private void changeColor(int color)
    {
        // Takes a color resource id, not a color value; setBackgroundResource resolves it.
        headerSquare.setBackgroundResource(color);
    }

    // =========================================================
    //                 Getter/Setter methods
    // =========================================================

    public void setDashHeaderViewListener(DashHeaderViewListener listener)
    {
        this.dashHeaderViewListener = listener;
    }

    /**
     * Highlights the given view
     *
     * @param scroll the parent scroll view
     * @param view the view that is being highlighted
     */
    private final void highlightView(final ScrollView scroll, final View view)
    {
        // The highlight is applied at once; only the scrolling below is deferred.
        view.setBackgroundResource(R.color.dash_header_option_selected_background);

        // Posting reads the positions on a later pass of the message queue instead of during this
        // call, which at construction runs before the view has been laid out.
        Handler handler = new Handler();

        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // top + bottom is twice the child's center, so (childCenter - scrollHeight) / 2 is
                // center minus half the viewport. Top 200, bottom 260 and height 300 give (460 -
                // 300) / 2 = 80, which puts the child's center, 230, in the middle of the viewport
                // (80 + 150).
                int childCenter = view.getTop() + view.getBottom();
                int scrollHeight = scroll.getHeight();
                int centerLocation = (childCenter - scrollHeight) / 2;
                // Children near the top give a negative target: top 0, bottom 60 and height 300
                // give -120, so the target is clamped to 0, the top of the scroll range.
                if(centerLocation < 0)
                {
                    centerLocation = 0;
                }

                scroll.smoothScrollTo(0, centerLocation);
            }
        });
    }
}
