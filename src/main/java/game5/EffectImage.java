/*
 * The class serves two roles: each instance caches one effect picture with the times it was
 * requested and last used, and the static strings are the labels, mostly Vietnamese, that buttons
 * and screens display.
 */
package game5;

import javax.microedition.lcdui.Image;

/**
 * An effect's image, with when it was asked for and last used; and the labels the screens show.
 */
public final class EffectImage {

    public static final String acceptLabel = "OK";
    public static final String sendLabel = "Gửi";
    public static final String closeLabel = "Đóng";
    public static final String deleteLabel = "Xóa";
    public static final String nextLabel = "Tiếp";
    public static final String inputLabel = "Nhập";
    public static final String startLabel = "Bật";
    public static final String stopLabel = "Tắt";
    public static final String chatLabel = "Chat";
    public static final String autoLabel = "Auto";
    public static final String okIcon = "Tạo";
    public static final String cancelIcon = "Thoát";
    public static final String menuIcon = "Tên";
    public static final String[] tabLabels = {"Tên", "Lớp", "Kiểu"};
    public static final String[] classIcons = {"Kiếm", "Đạo"};
    /**
     * Indexed by class, then skill slot; both classes have the same four labels.
     */
    public static final String[][] skillIcons = {{"Một", "Hai", "Ba", "Bốn"}, {"Một", "Hai", "Ba", "Bốn"}};

    public Image picture;
    public long requestTime;
    public long lastUsed = System.currentTimeMillis();
}
