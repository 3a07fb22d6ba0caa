/*
 * Mutable width and height pair; the setters just assign the public fields.
 */
package app.common;

public class Dimension {
    public int width;
    public int height;

    public void setWidth(int w){
        this.width=w;
    }

    public void setHeight(int h){
        this.height=h;
    }
}
