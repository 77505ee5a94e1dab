/*
 * Holds one KML style as strings: the id it is filed under in NavigationDataSet's style map, plus
 * one line sub-style, one poly sub-style and one icon sub-style. The sub-styles are created with
 * the object and never replaced, so readers fill them through their setters and MapActivity can
 * read them without null checks. Any value that is never set stays null, and MapActivity then
 * falls back to a default.
 */
package com.obvizo.v2.utils;

/**
 * A KML style: its id, its line style, its poly style and its icon style. Colours are KML's
 * "#aabbggrr".
 */
public class NavigationDataSetStyle {
    /**
     * This is the key used by NavigationDataSet.addCurrentStyle; placemarks find the style by
     * looking up their styleUrl under it.
     */
    private String id;
    private final LineStyle lineStyle = new LineStyle();
    private final PolyStyle polyStyle = new PolyStyle();
    private final IconStyle iconStyle = new IconStyle();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public LineStyle getLineStyle() {
        return lineStyle;
    }

    public PolyStyle getPolyStyle() {
        return polyStyle;
    }

    public IconStyle getIconStyle() {
        return iconStyle;
    }

    public static class LineStyle {
        private String lineStyleColor;
        /**
         * The width is kept as text, and MapActivity parses it with Float.parseFloat.
         */
        private String lineStyleWidth;

        public String getLineStyleColor() {
            return lineStyleColor;
        }

        public void setLineStyleColor(String lineStyleColor) {
            this.lineStyleColor = lineStyleColor;
        }

        public String getLineStyleWidth() {
            return lineStyleWidth;
        }

        public void setLineStyleWidth(String lineStyleWidth) {
            this.lineStyleWidth = lineStyleWidth;
        }
    }

    public static class PolyStyle {
        private String polyStyleColor;

        public String getPolyStyleColor() {
            return polyStyleColor;
        }

        public void setPolyStyleColor(String polyStyleColor) {
            this.polyStyleColor = polyStyleColor;
        }
    }

    public static class IconStyle {
        private String iconStyleColor;
        private String iconStyleUrl;

        public String getIconStyleColor() {
            return iconStyleColor;
        }

        public void setIconStyleColor(String iconStyleColor) {
            this.iconStyleColor = iconStyleColor;
        }

        public String getIconStyleUrl() {
            return iconStyleUrl;
        }

        public void setIconStyleUrl(String iconStyleUrl) {
            this.iconStyleUrl = iconStyleUrl;
        }
    }
}
