/*
 * Represents one exhibitor read from a string-keyed API map: company name, descriptions, image
 * parts, booth, map coordinates, one category and its tags. The constructor copies fields by key
 * and normalizes coordinates through Utils.doubleFromStringOrDouble, and the getters supply
 * fallbacks for a missing name or location. Exhibits are Serializable and sort case-insensitively
 * by name through compareTo.
 */
package com.velnotra.saltlakecomiccon.model;

import com.velnotra.saltlakecomiccon.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Exhibit implements Serializable, Comparable<Exhibit> {

	private String id;
	private String name, description, html_description, thumbnailURL, imageURL;
	private String imagePath, imageName;
	private String locationName;
	private String booth;
	private double x, y;
	private String locationID, map_id;
    private List<String> categories;
    private List<String> tags;

	public Exhibit(Map<String,Object> data) {
		this.id = (String)data.get("id");
		// The display name comes from the company key.
		this.name = (String)data.get("company");
		this.description = (String)data.get("description");
        this.html_description = (String)data.get("description_html");
		this.thumbnailURL = (String)data.get("thumb");
        this.imagePath = (String)data.get("space_order_file_path");
        this.imageName = (String)data.get("space_order_file_name");
		this.imageURL = (String)data.get("imageURL");
		this.booth = (String)data.get("booth");

		Object xObject = data.get("app_x");
		Object yObject = data.get("app_y");

		// Coordinates are set only when both app_x and app_y exist; otherwise x and y stay at 0.0.
		if(xObject != null && yObject != null) {
			this.x = Utils.doubleFromStringOrDouble(xObject);
			this.y = Utils.doubleFromStringOrDouble(yObject);
		}

		this.map_id = (String)data.get("event_map_id");
		this.categories = new ArrayList<String>();
		// SpaceOrderCategory must be present because it is dereferenced. At most one category name
		// goes into the list, and a missing name leaves the list empty.
		Map category = (Map)data.get("SpaceOrderCategory");
		if(category.get("name") != null)
		{
			String categoryName = (String)category.get("name");
			this.categories.add(categoryName);
		}

        List category_tags = ( List)data.get("SpaceOrderTag");
        this.tags = new ArrayList<>();
        // Tags are optional; each tag map adds its "tag" value, which is null when that key is
        // absent.
        if (category_tags!= null) {
            for (Object tag : category_tags) {
                Map<String, String> tmap = (Map)tag;
                this.tags.add(tmap.get("tag"));
            }
        }
	}
	
	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public String getName() {
		// Falls back to a placeholder name so that compareTo, which upper-cases the result, never
		// gets null.
		if(name == null)
			return "#Exhibit";
		else
			return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getDescription() {
		return description;
	}

    public String getHTMLDescription() {
        return html_description;
    }
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public String getThumbnailURL() {
		return thumbnailURL;
	}
	
	public void setThumbnailURL(String thumbnailURL) {
		this.thumbnailURL = thumbnailURL;
	}
	
	public String getImageURL() {
		return imageURL;
	}

    public String getPromoImage(){
       // Returns null without an image name; otherwise it joins path and name, so "/uploads" and
       // "logo.png" give "/uploads/logo.png", and a missing path gives "null/logo.png".
       if (imageName == null)
           return null;
        else
            return this.imagePath + "/" + this.imageName;
    }
	
	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}

	public String getLocationName() {
		// The constructor doesn't set locationName, so until setLocationName is called this
		// returns the description.
		if (locationName != null)
			return locationName;
		else
			return this.description;
	}
	
	public void setLocationName(String locationName) {
		this.locationName = locationName;
	}
	
	public double getX() {
		return x;
	}
	
	public void setX(double x) {
		this.x = x;
	}
	
	public double getY() {
		return y;
	}
	
	public void setY(double y) {
		this.y = y;
	}

	public void setBooth(String booth) {
		this.booth = booth;
	}

	public String getBooth() {
		return booth;
	}
	
	public String getLocationID() {
		return locationID;
	}

    public String getMapId() {
        return map_id;
    }
	
	public void setLocationID(String locationID) {
		this.locationID = locationID;
	}
	
	public List<String> getCategories() {
		return categories;
	}
	
	public void setCategories(List<String> categories) {
		this.categories = categories;
	}

    public List<String> getTags() {
        return tags;
    }

    @Override
	public int compareTo(Exhibit another) {
		// Upper-casing both names makes the order case-insensitive, so "acme" sorts before "Zeta";
		// a plain compareTo would put lowercase "a" after uppercase "Z".
		String thisName = this.getName().toUpperCase();
		String anotherName = another.getName().toUpperCase();
		
		return thisName.compareTo(anotherName);
	}
}
