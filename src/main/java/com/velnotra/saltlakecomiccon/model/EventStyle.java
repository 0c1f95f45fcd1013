/*
 * Builds an event's theme and settings from the API response map. The ConsumerApp map supplies the
 * title, dates, colors, images and login flags, ad_unit supplies the ad flag and Ad entries, and
 * ConsumerAppIcon supplies DashboardButton entries. convertColor turns colors sent as "rgb(r, g,
 * b)" strings into packed ints. As a side effect the constructor sets the shared
 * Constants.BASE_IMAGE_URL, which Guest.getImageUrl reads, so an EventStyle must exist before
 * guest image URLs are built.
 */
package com.velnotra.saltlakecomiccon.model;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import com.velnotra.saltlakecomiccon.utils.Constants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/* event theme colors, settings, dashboard buttons and ad units parsed from the api */

public class EventStyle {
    public String name = "";
    public String date;
    public String location;
    public String event_id;
    public String facebook_url;
    public String facebook_page_url;
    /**
     * The defaults are black for the three theme colors and white for text; the constructor
     * overwrites all of these except textColor unconditionally.
     */
    public int primaryColor = Color.rgb(0,0,0);
    public int secondaryColor = Color.rgb(0,0,0);
    public int backgroundColor = Color.rgb(0,0,0);
    public int textColor = Color.rgb(255,255,255);
    public int buttonColor;
    public String backgroundImage;
    public String slug;
    public String image_url;
    public boolean rounded_icons;
    public transient Bitmap logo;
    public boolean icon_background;
    public boolean has_ads;
    public boolean social_required;
    public boolean social_on;
    public boolean user_login;
    public String incentive_text;
    public List<DashboardButton> buttons;
    public List<Ad> ads;
    public EventStyle(Map<String,Object> map){

        Map event = (Map)map.get("ConsumerApp");
        List dashboard_buttons = (List) map.get("ConsumerAppIcon");

        Log.i("AD DEBUG", "RESULT:" + map.get("ad_unit"));
        this.name = (String)event.get("title");
        this.event_id = (String)event.get("event_id");
        this.date = (String)event.get("dates");
        this.facebook_url = (String)event.get("facebook");

        this.facebook_page_url = (String)event.get("facebook_url");
        this.primaryColor = this.convertColor((String)event.get("color_1"));

        this.secondaryColor = this.convertColor((String)event.get("color_2"));
        // text_color is optional: when it is missing or empty, the white default stays, whereas
        // the other three colors go to convertColor unchecked.
        if (!"".equals(event.get("text_color")) && event.get("text_color") != null)
            this.textColor = this.convertColor((String)event.get("text_color"));
        this.backgroundColor = this.convertColor((String)event.get("background_color"));
        this.backgroundImage = (String)event.get("background_url");
        this.slug = (String)event.get("slug");
        this.location = (String)event.get("location");

        // String concatenation turns a missing part into the text "null": path "/logos" with no
        // name gives "/logos/null".
        this.image_url = (String)event.get("logo_file_path") + "/" + (String)event.get("logo_file_name");
        // These flags are unboxed from Boolean, so each key must be present in ConsumerApp or the
        // constructor throws NullPointerException.
        this.rounded_icons = (Boolean)event.get("rounded_icons");
        this.icon_background = (Boolean)event.get("icon_background");
        this.social_required = (Boolean)event.get("SOCIAL_REQUIRED");
        this.social_on = (Boolean)event.get("SOCIAL_LOGIN");
        this.user_login = (Boolean)event.get("USER_LOGIN");
        String base_image = (String)event.get("base_image_url");
        // This overwrites the app-wide base image URL and falls back to a default host when
        // base_image_url is missing or empty.
        Constants.BASE_IMAGE_URL = Constants.serverURL((base_image != null && !base_image.isEmpty())? base_image: "https://images.example");

        // Get incentive text (if exists)
        if (event.get("incentive_text") != null) {
            this.incentive_text = (String)event.get("incentive_text");
        }

        // ad_unit must be present and carry exists. units is optional, and null entries within it
        // are skipped.
        Map ad_info = (Map)map.get("ad_unit");
        Log.i("AD DEBUG", "RESULT: " +  ad_info.get("exists"));
        this.has_ads = (Boolean)ad_info.get("exists");
        List ads = (List) ad_info.get("units");
        this.ads = new ArrayList<>();
        this.buttons = new ArrayList<>();
        if (ads != null)
        for (Object ev :ads) {
            Map data = (Map)ev;
            Log.i("ADD DATA", "data:" + data);
            if (data != null) {
                this.ads.add(new Ad(data));
            }
        }

        this.buttons = new ArrayList<>();
        if (primaryColor == 0)
            primaryColor = Color.GRAY;
        if (secondaryColor == 0)
            secondaryColor = Color.BLACK;
        if (backgroundColor == 0)
            backgroundColor = Color.DKGRAY;
        // Each ConsumerAppIcon entry becomes one DashboardButton, kept in the API's order.
        for (Object e : dashboard_buttons) {
            DashboardButton button = new DashboardButton((Map)e);
            buttons.add(button);
        }

    }

    public String getName() {
        if (name != "")
            return(name);
        return "";

    }

    /**
     * Parses "rgb(12, 34, 56)" by stripping the prefix and the closing parenthesis, splitting on
     * commas into "12", " 34", " 56", trimming each part and packing Color.rgb(12, 34, 56). Input
     * with fewer than two parts gives opaque black.
     */
    private int convertColor(String rgb_color) {
        System.out.println(rgb_color);
        rgb_color = rgb_color.replace("rgb(", "");
        rgb_color = rgb_color.replace(")", "");
        String[] rgbs = rgb_color.split(",");
        if (rgbs.length < 2 )
            return Color.rgb(0,0,0);
        return Color.rgb((rgbs[0] !="0") ? Integer.parseInt(rgbs[0].trim()) : 0 , (rgbs[1] !="0") ? Integer.parseInt(rgbs[1].trim()) : 0, rgbs[2] != "0" ? Integer.parseInt(rgbs[2].trim()) : 0);
    }
}
