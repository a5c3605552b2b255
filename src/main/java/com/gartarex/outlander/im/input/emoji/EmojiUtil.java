/*
 * Page arithmetic for the emoji grid: 7 columns by 3 rows, with 20 emojis counted per page.
 */
package com.gartarex.outlander.im.input.emoji;

public class EmojiUtil {
    /** 每个page的列数*/
    public static final int COLUMN = 7;

    /** 每个page的行数*/
    public static final int ROW = 3;

    /** 总的页数*/
    public static int getPageSize()
    {
        // Held as a double so the division is not truncated: 41 emojis give ceil(41 / 20.0) = 3
        // pages.
        double size = EmojiManager.getSize();
        return (int) Math.ceil(size / getOnePageSize());
    };
    /** 每页最多放多少个表情*/
    public static int getOnePageSize()
    {
        return COLUMN * ROW - 1;
    }
}
