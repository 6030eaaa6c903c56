// Stand-in of the host platform (kd.bos): a list of images.
package kd.bos.form.control;

public class ImageList extends Control {

    private String[] imageUrls;

    public String[] getImageUrls() {
        return imageUrls;
    }

    public void setImageUrls(String[] imageUrls) {
        this.imageUrls = imageUrls;
    }
}
