/*
 * Keeps one process-wide list of live activities in creation order, and treats the last element as
 * the top. BaseActivity adds each activity in onCreate and removes it in onDestroy. The finish
 * methods remove entries themselves and call finish, so the later removeActivity finds nothing to
 * remove. The list is a public ArrayList with no locking.
 */
package com.belvetec.ang;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 用于管理Activity堆栈
 *
 */
public class BaseActivityManager {

    /**
     * The nested holder class is loaded on the first getInstance call, and class loading creates
     * the instance once.
     */
    private static final class Holder {
        private static BaseActivityManager INSTANCE = new BaseActivityManager();
    }

    public static BaseActivityManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Public, so callers can change the list directly and bypass the methods below.
     */
    public ArrayList<Activity> list = new ArrayList<Activity>();

    public void addActivity(Activity activity) {
        if (list != null) {
            list.add(activity);
        }
    }

    public void removeActivity(Activity activity) {
        if (list != null) {
            list.remove(activity);
        }
    }

    /**
     * Rebuilds the top activity in place through recreate; an empty list does nothing.
     */
    public void refreshTop() {
        if (list.size() > 0) {
            list.get(list.size() - 1).recreate();
        }
    }

    /**
     * 获取top activity
     */
    public Activity getTopActivity() {
        if (list == null || list.size() < 1) {
            return null;
        } else {
            return list.get(list.size() - 1);
        }
    }

    /**
     * 结束具体的act
     */
    public void finishOne(Activity one) {
        if (list != null) {
            // Only an activity that was actually in the list is finished; an untracked one is left
            // running.
            boolean isFind = list.remove(one);
            if (isFind) {
                if (one != null && !one.isFinishing()) {
                    one.finish();
                }
            }
        }
    }

    /**
     * 结束最上层
     *
     * @param step 结束step层
     */
    public void finishStep(int step) {
        // Always leaves at least one entry. With three tracked activities, finishStep(5) finishes
        // the top two and keeps the bottom one.
        for (int i = 0; i < step; i++) {
            if (list != null && list.size() > 1) {
                list.get(list.size() - 1).finish();
                list.remove(list.size() - 1);
            }
        }
    }

    /**
     * 结束指定类名的
     */
    public void finishOne(Class<? extends Activity> cls) {
        if (list == null) {
            return;
        }
        for (Iterator<Activity> it = list.iterator(); it.hasNext(); ) {
            Activity item = it.next();
            // Classes are matched by exact name, so subclasses of cls do not match.
            if (item.getClass().getName().equals(cls.getName())) {
                it.remove();
                if (item != null && !item.isFinishing()) {
                    item.finish();
                }
            }
        }
    }

    /**
     * 关闭指定类名以外的
     */
    public void finishButOne(Class<? extends Activity> cls) {
        if (list == null) {
            return;
        }
        // Removing through the iterator lets entries go during the walk without a
        // ConcurrentModificationException. Example: [Main, Login, About] with cls Login finishes
        // Main and About and keeps Login. If no instance of cls is tracked, every activity is
        // finished.
        for (Iterator<Activity> it = list.iterator(); it.hasNext(); ) {
            Activity item = it.next();
            if (!item.getClass().getName().equals(cls.getName())) {
                it.remove();
                if (item != null && !item.isFinishing()) {
                    item.finish();
                }
            }
        }
    }

    /**
     * 关闭指定类名以外的,最上层不管
     */
    public void finishButTopOne(Class<? extends Activity> cls) {
        if (list == null) {
            return;
        }
        // The first pass matches finishButOne.
        for (Iterator<Activity> it = list.iterator(); it.hasNext(); ) {
            Activity item = it.next();
            if (!item.getClass().getName().equals(cls.getName())) {
                it.remove();
                if (item != null && !item.isFinishing()) {
                    item.finish();
                }
            }
        }
        if (list == null) {
            return;
        }
        // The second pass keeps only the first remaining instance of cls. Example: [LoginA, Main,
        // LoginB] finishes Main in pass one and LoginB in pass two, leaving LoginA.
        int index = 0;
        for (Iterator<Activity> it = list.iterator(); it.hasNext(); ) {
            Activity item = it.next();
            if (index > 0 && item.getClass().getName().equals(cls.getName())) {
                it.remove();
                if (item != null && !item.isFinishing()) {
                    item.finish();
                }
            }
            index++;
        }
    }

    public void finishTopAndRefresh() {
        // Needs at least two entries, so that one is left to recreate after the top is finished.
        if (list.size() > 1) {
            list.get(list.size() - 1).finish();
            list.remove(list.size() - 1);
            list.get(list.size() - 1).recreate();
        }
    }

    /**
     * 关闭最上层以外的
     */
    public void finishButTop() {
        if (list == null) {
            return;
        }
        // The size check runs before each next. With [A, B, C], A and B are finished from the
        // bottom and C, the top, stays. An empty list returns at once.
        for (Iterator<Activity> it = list.iterator(); it.hasNext(); ) {
            if (list != null && list.size() < 2) {
                return;
            }
            Activity item = it.next();
            it.remove();
            if (item != null && !item.isFinishing()) {
                item.finish();
            }
        }
    }

    /**
     * 结束所有的
     */
    public void finishAll() {
        if (list == null) {
            return;
        }
        // finish does not remove entries from the list during this loop. The list is cleared in a
        // single step afterwards.
        for (Activity item : list) {
            if (!item.isFinishing()) {
                item.finish();
            }
        }
        list.clear();

        // The process ends right after the finish calls, without waiting for their onDestroy.
        System.exit(0);// 退出JVM(java 虚级机)，释放所占内存资源
    }
}
