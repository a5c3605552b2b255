/*
 * Maps a message direction and a message content class to a message cell class, and builds cells
 * through reflection. Static registration fills two parallel lists plus an index map whose value
 * is each entry's position in the lists; that position is the cell type. getMessageCellFactory
 * copies these static tables into an instance, so factories made earlier do not see cells
 * registered later. An instance resolves a direction and class pair to a type with getCellType. It
 * then builds a cell from either the type or the pair through a public (Context, int) constructor.
 */
package com.gartarex.outlander.activity.im.factory;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.gartarex.outlander.activity.im.cell.ImageMessageCell;
import com.gartarex.outlander.activity.im.cell.LocationMessageCell;
import com.gartarex.outlander.activity.im.cell.NotificationMessageCell;
import com.gartarex.outlander.activity.im.cell.RongImageMessageCell;
import com.gartarex.outlander.activity.im.cell.TextMessageCell;
import com.gartarex.outlander.activity.im.cell.VoiceMessageCell;
import com.gartarex.outlander.activity.im.cell.base.MessageCell;
import com.gartarex.outlander.im.message.CTImageMessage;
import com.gartarex.outlander.im.message.CTLocationMessage;
import com.gartarex.outlander.im.message.CTTextMessage;

import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageCellFactory {
    /**
     * Instance copies of the static tables, where list index i describes cell type i.
     */
    private List<Class<? extends MessageCell>> mCellClass;
    private Map<String, Integer> mCellIndex;
    private List<Integer> mCellMessageDirection = new ArrayList<>();

    /**
     * Parallel lists: position i holds the cell class and the direction of cell type i. CellIndex
     * maps each key to that i.
     */
    private static List<Class<? extends MessageCell>> CellClass = new ArrayList<>();
    private static List<Integer> CellMessageDirection = new ArrayList<>();
    private static Map<String, Integer> CellIndex = new HashMap<>();
    static {
        // Types follow registration order: CTTextMessage with direction 1 gets type 0 and
        // TextMessage gets type 1. The same cell class can appear under several types because each
        // key gets its own slot.
        register(1, CTTextMessage.class, TextMessageCell.class);
        register(1, TextMessage.class, TextMessageCell.class);
        register(1, VoiceMessage.class, VoiceMessageCell.class);
        register(1, CTImageMessage.class, ImageMessageCell.class);
        register(1, CTLocationMessage.class, LocationMessageCell.class);
        register(1, ImageMessage.class, RongImageMessageCell.class);

        register(2, CTTextMessage.class, TextMessageCell.class);
        register(2, TextMessage.class, TextMessageCell.class);
        register(2, VoiceMessage.class, VoiceMessageCell.class);
        register(2, CTImageMessage.class, ImageMessageCell.class);
        register(2, CTLocationMessage.class, LocationMessageCell.class);
        register(2, ImageMessage.class, RongImageMessageCell.class);

        // Centred notices, and the "2:NULL" cell ChatAdapter falls back to for any content
        // without a cell of its own.
        register(0, InformationNotificationMessage.class, NotificationMessageCell.class);
        register(2, null, NotificationMessageCell.class);
    }

    /**
     * Synchronized on the class, so two concurrent registrations cannot take the same slot. If the
     * key already exists, the new cell class is ignored, so the first registration wins.
     */
    public static synchronized void register(int direction, @Nullable Class<? extends MessageContent> msgClass, @NonNull Class<? extends MessageCell> cellClass) {
        String key = getKey(direction, msgClass);
        if (CellIndex.containsKey(key)) {
            return;
        }

        // The index is read before the adds, so it equals the new entry's position. After the 14
        // static registrations, the next cell gets type 14.
        CellIndex.put(key, CellClass.size());
        CellClass.add(cellClass);
        CellMessageDirection.add(direction);
    }

    /**
     * Keys are the direction, a colon and the fully qualified class name, or "NULL" in place of
     * the name when the class is null, so a null class has its own key for each direction.
     */
    private static String getKey(int direction, Class msgClass) {
        if (msgClass != null) {
            return String.format("%d:%s", direction, msgClass.getName());
        } else {
            return String.format("%d:NULL", direction);
        }
    }

    /**
     * register always adds a key together with one entry in each list, so this count equals the
     * list sizes.
     */
    public static int cellCount() {
        return CellIndex.size();
    }

    /**
     * Copies the static tables instead of sharing them, so later register calls do not reach this
     * instance and its cell types stay fixed for its lifetime.
     */
    public static MessageCellFactory getMessageCellFactory() {
        MessageCellFactory mcf = new MessageCellFactory();

        mcf.mCellClass = new ArrayList<>(CellClass);
        mcf.mCellIndex = new HashMap<>(CellIndex);
        mcf.mCellMessageDirection = new ArrayList<>(CellMessageDirection);
        return mcf;
    }

    public int getCellCount() {
        return mCellClass.size();
    }

    /**
     * Returns -1 for a pair that was never registered, such as direction 0 with TextMessage.
     */
    public int getCellType(int direction, @Nullable Class<? extends MessageContent> msgClass) {
        String key = getKey(direction, msgClass);
        Integer index = mCellIndex.get(key);
        if (index == null) {
            return -1;
        } else {
            return index;
        }
    }

    /**
     * Resolves the pair to a type and builds the cell with the direction passed in. Returns null
     * for an unknown pair, for a cell class without a public (Context, int) constructor, or when
     * that constructor throws.
     */
    @Nullable
    public MessageCell createMessageCell(@NonNull Context context, int direction, @Nullable Class<? extends MessageContent> msgClass) {
        int index = getCellType(direction, msgClass);
        if (index < 0) {
            return null;
        }

        MessageCell cell = null;
        try {
            Constructor<? extends MessageCell> constructor = mCellClass.get(index).getConstructor(Context.class, int.class);
            cell = constructor.newInstance(context, direction);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cell;
    }

    /**
     * Builds a cell from a type, passing the direction stored at registration, so a type from
     * getCellType gives the same cell as the pair overload. Types outside 0 to getCellCount()
     * minus 1 give null.
     */
    @Nullable
    public MessageCell createMessageCell(@NonNull Context context, int type) {
        if (type < 0) {
            return null;
        }
        if (type >= mCellClass.size()) {
            return null;
        }

        MessageCell cell = null;
        try {
            Constructor<? extends MessageCell> constructor = mCellClass.get(type).getConstructor(Context.class, int.class);
            cell = constructor.newInstance(context, mCellMessageDirection.get(type));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cell;
    }

    /**
     * Applies the same range check but returns only the class, without building a cell.
     */
    @Nullable
    public Class<? extends MessageCell> getCellClassByType(int type) {
        if (type < 0) {
            return null;
        }
        if (type >= mCellClass.size()) {
            return null;
        }

        return mCellClass.get(type);
    }
}
