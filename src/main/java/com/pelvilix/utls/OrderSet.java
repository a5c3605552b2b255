/*
 * Keeps objects in an insertion-ordered map keyed by their own key, and publishes a sorted
 * snapshot list built from it. Each add, remove, replace or clear changes the map under its
 * monitor and then calls startSort. startSort either sorts at once on the calling thread or posts
 * the sort to the work queue, after an optional sleep that folds later changes into the same pass.
 * innerSort copies the map's values, sorts the copy with compareTo and swaps it in, and then the
 * listener gets the new list. getList, size and getIndex read the last published snapshot, which
 * may lag the map.
 */
package com.pelvilix.utls;

import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.pelvilix.thread.GlobalThreadQueue;
import com.pelvilix.thread.ResourceLock;
import com.pelvilix.thread.ThreadUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 提供排序的容器，提供了增删改查的接口，以及get到有序集合的接口
 *
 * @param <K> OrderSetObject对象Id的类型，例如String、Long等
 * @param <T> OrderSetObject对象的类型，必须继承自OrderSetObject
 */
public class OrderSet<K, T extends OrderSetObject<K>> {
    /**
     * 对象改变集合改变回调
     */
    public interface OnSnapshotListChangedListener<T> {
        @WorkerThread
        void onListChanged(List<T> list);
    }

    /**
     * This class never changes the snapshot in place; each sort swaps in a new list, so a list
     * handed out earlier keeps its old contents.
     */
    private ArrayList<T> mExternalList = new ArrayList<>();
    /**
     * The source of truth, keyed by getObjectKey, so putting an existing key replaces that object.
     * Its monitor guards every read and write of the map.
     */
    private final LinkedHashMap<K, T> mObjectsMap =
            new LinkedHashMap<>(2000);
    /**
     * Held from a successful obtain in startSort until innerSort has copied the map. While it is
     * held, further startSort calls return at once, and their changes are picked up by the pending
     * sort.
     */
    private final ResourceLock mSortLock = new ResourceLock();
    private OnSnapshotListChangedListener mListener;
    /**
     * Milliseconds the worker sleeps before sorting; zero or negative means no wait.
     */
    private long mDelay = 1000;
    GlobalThreadQueue mThreadQueue;

    /**
     * 默认使用GlobalThreadQueue的共享实例
     */
    public OrderSet() {
        mThreadQueue = GlobalThreadQueue.shareInstance();
    }

    /**
     * @param queue 指定回调和排序线程所在的线程池
     */
    public OrderSet(GlobalThreadQueue queue) {
        mThreadQueue = queue;
    }

    /**
     * 通过Id获取其对应的对象
     *
     * @param key
     * @return 对应的对象，如果没有，返回null
     */
    @Nullable
    public T getObject(K key) {
        synchronized (mObjectsMap) {
            return mObjectsMap.get(key);
        }
    }

    /**
     * 通过id移除对象
     *
     * @param key key
     */
    public void remove(String key) {
        synchronized (mObjectsMap) {
            mObjectsMap.remove(key);
            startSort();
        }
    }

    /**
     * 通过对象移除对象
     *
     * @param obj 要移除的对象
     */
    public void remove(T obj) {
        synchronized (mObjectsMap) {
            mObjectsMap.remove(obj.getObjectKey());
            startSort();
        }
    }

    /**
     * 添加一个对象
     *
     * @param obj 要添加的对象
     */
    public void add(T obj) {
        synchronized (mObjectsMap) {
            mObjectsMap.put(obj.getObjectKey(), obj);
            startSort();
        }
    }

    /**
     * 清空并重新添加对象
     *
     * @param list 要清空并重新添加的集合
     */
    public void reAdd(List<T> list) {
        synchronized (mObjectsMap) {
            mObjectsMap.clear();
            int size = list.size();
            T o;
            for (int i = 0; i < size; i++) {
                o = list.get(i);
                mObjectsMap.put(o.getObjectKey(), o);
            }
            startSort();
        }
    }

    /**
     * 添加一个集合
     *
     * @param list 要添加的集合
     */
    public void add(List<T> list) {
        synchronized (mObjectsMap) {
            int size = list.size();
            T o;
            for (int i = 0; i < size; i++) {
                o = list.get(i);
                mObjectsMap.put(o.getObjectKey(), o);
            }
            startSort();
        }
    }

    /**
     * 如果存在则替换相同id的对象
     *
     * @param obj 对象
     */
    public void replace(T obj) {
        synchronized (mObjectsMap) {
            K objKey = obj.getObjectKey();
            if (mObjectsMap.containsKey(objKey)) {
                mObjectsMap.put(objKey, obj);
                startSort();
            }
        }
    }

    /**
     * 获得对象在排序集合中的位置
     *
     * @param key 对象的id
     * @return 对象在排序集合中的位置
     */
    public int getIndex(K key) {
        synchronized (mObjectsMap) {
            return getIndex(key, mExternalList);
        }
    }

    /**
     * 获得对象在排序集合中的位置
     *
     * @param obj 要获得位置的对象
     * @return 对象在排序集合中的位置
     */
    public int getIndex(T obj) {
        synchronized (mObjectsMap) {
            return getIndex(obj, mExternalList);
        }
    }

    /**
     * 获取一个排序集合，这个集合是线程安全的，不用担心需要在什么线程来获取
     *
     * @return 排序集合
     */
    public List<T> getList() {
        return mExternalList;
    }

    /**
     * 获得集合的大小
     *
     * @return 集合大小
     */
    public int size() {
        // Counts the snapshot, not the map, so it can differ from the number of stored objects
        // until the pending sort finishes.
        return mExternalList.size();
    }

    /**
     * 清空集合
     */
    public void clear() {
        synchronized (mObjectsMap) {
            mObjectsMap.clear();
            startSort();
        }
    }

    /**
     * 设置排序动作执行的间隔，有可能排序时，涉及到大量的数据重组，
     * 这时候如果大量的添加或者删减对象会导致回调或排序过于频繁，
     * 可以设置延时，将本次添加或删除和下一次行动间的动作进行合并
     *
     * @param delay 执行的间隔，默认1000
     */
    public void setDelay(long delay) {
        mDelay = delay;
    }

    /**
     * 设置回调
     *
     * @param listener 回调接口
     */
    public void setOnSnapshotListChangedListener(OnSnapshotListChangedListener listener) {
        mListener = listener;
    }

    /**
     * 尝试开始排序任务
     */
    private void startSort() {
        if (!mSortLock.obtain()) {
            return;
        }
        // With an empty snapshot and an empty map there is nothing to publish, so the lock is
        // released without sorting, as with clear() on an empty set.
        int snapshotSize = size();
        int size = mObjectsMap.size();
        if (snapshotSize == 0 && size == 0) {
            mSortLock.finish();
            return;
        }
        long delay;
        // The first fill, when the snapshot is still empty, skips the delay so items appear at
        // once. Later changes wait mDelay so they batch together.
        if (snapshotSize == 0 || mDelay <= 0) {
            delay = 0;
        } else {
            delay = mDelay;
        }
        // Sorting never runs on the main looper thread: there, or whenever a delay applies, it
        // moves to the work queue. A background caller with no delay sorts inline while still
        // holding the map monitor.
        if (Looper.getMainLooper() == Looper.myLooper() || delay > 0) {
            final long workDelay = delay;
            mThreadQueue.postToWork(new Runnable() {
                @Override
                public void run() {
                    if (workDelay > 0) {
                        ThreadUtil.sleep(workDelay);
                    }
                    innerSort();
                    OnSnapshotListChangedListener listener = mListener;
                    if (listener != null) {
                        listener.onListChanged(mExternalList);
                    }
                }
            });
        } else {
            innerSort();
            OnSnapshotListChangedListener listener = mListener;
            if (listener != null) {
                listener.onListChanged(mExternalList);
            }
        }
    }

    /**
     * 将OrderSetObject集合进行排序后赋值
     */
    private void innerSort() {
        ArrayList<T> tmp;
        synchronized (mObjectsMap) {
            tmp = new ArrayList<>(mObjectsMap.size());
            Set<Map.Entry<K, T>> entrySet = mObjectsMap.entrySet();
            for (Map.Entry<K, T> entry : entrySet) {
                T obj = entry.getValue();
                tmp.add(obj);
            }
            // The sort lock is released while the map monitor is still held. A mutation blocked on
            // the monitor then finds the lock free and schedules its own sort, so no change made
            // after this copy goes unsorted.
            mSortLock.finish();
        }
        // Sorting the private copy outside the monitor keeps adds and removes from waiting on it,
        // and the list is published only once fully sorted.
        Collections.sort(tmp);
        mExternalList = tmp;
    }

    /**
     * 通过obj的对象的id获取他在list中的位置，如果没有则返回-1
     *
     * @param obj  obj
     * @param list list
     * @return 不存在时，返回-1
     */
    private int getIndex(T obj, List<T> list) {
        int end = list.size();
        if (end == 0) {
            return -1;
        }

        if (mObjectsMap.get(obj.getObjectKey()) == null) {
            return -1;
        }
        int start = 0;
        while (true) {
            // This is a binary search by compareTo over the snapshot. With 5 items it probes index
            // 2; if the object is larger, start becomes 3 and it probes 4; if smaller, end becomes
            // 2 and it probes 1. It returns -1 once start reaches end.
            int center = start + (end - start) / 2;
            int result = obj.compareTo(list.get(center));
            if (result == 0) {
                return center;
            }

            if (result < 0) {
                end = center;
                if (start >= end) {
                    return -1;
                }
            } else {
                start = ++center;
                if (start >= end) {
                    return -1;
                }
            }
        }
    }

    /**
     * 通过对象的id获取他在list中的位置，如果没有则返回-1
     *
     * @param id   id
     * @param list list
     * @return 不存在时，返回-1
     */
    private int getIndex(K id, List<T> list) {
        int end = list.size();
        if (end == 0) {
            return -1;
        }

        // The search uses the map's current object for the id, which can sort differently from the
        // copy held in a stale snapshot.
        T obj = mObjectsMap.get(id);
        if (obj == null) {
            return -1;
        }
        int start = 0;
        while (true) {
            int center = start + (end - start) / 2;
            int result = obj.compareTo(list.get(center));
            if (result == 0) {
                return center;
            }

            if (result < 0) {
                end = center;
                if (start >= end) {
                    return -1;
                }
            } else {
                start = ++center;
                if (start >= end) {
                    return -1;
                }
            }
        }
    }
}
