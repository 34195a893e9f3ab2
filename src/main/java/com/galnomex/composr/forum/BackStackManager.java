/*
 * Keeps several independent stacks of BackStackItem records, each holding an item id and an
 * optional Bundle. Callers get a stack index from addStack and pass it to every other method.
 * reset discards all stacks, so any index handed out earlier no longer refers to anything and must
 * be obtained again. Items are appended to the end of a stack's list and popped from that end.
 */
package com.galnomex.composr.forum;

import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;

public class BackStackManager {

    private ArrayList<ArrayList<BackStackItem>> stacks;

    public BackStackManager() {
        reset();
    }

    public void addItem(int stack, int item, Bundle extras) {
        DiscussionForumManager forumManager = DiscussionForumManager.getInstance();
        Log.i(forumManager.getApplication().getString(R.string.a), "Backstack Adding Item " + item);

        BackStackItem backStackItem = new BackStackItem(item, extras);

        stacks.get(stack).add(backStackItem);
    }

    public void reset() {
        stacks = new ArrayList<>();
    }

    public int addStack() {
        ArrayList<BackStackItem> stack = new ArrayList<>();
        stacks.add(stack);
        return stacks.size() - 1;
    }

    public BackStackItem pop(int pos) {
        if (stacks.get(pos).size() == 0) {
            return null;
        }
        BackStackItem item = stacks.get(pos).get(stacks.get(pos).size() - 1);
        stacks.get(pos).remove(stacks.get(pos).size() - 1);
        return item;
    }

    public int getStackSize(int pos) {
        return stacks.get(pos).size();
    }

    /**
     * The stack must hold at least two items: this discards the top item, then returns and removes
     * the one beneath it. For [A, B, C] it returns B and leaves [A]; with exactly one item the
     * second read has nothing left and throws.
     */
    public BackStackItem popPrevious(int pos) {
        if (stacks.get(pos).size() == 0) {
            return null;
        }
        stacks.get(pos).remove(stacks.get(pos).size() - 1);
        BackStackItem item = stacks.get(pos).get(stacks.get(pos).size() - 1);
        stacks.get(pos).remove(stacks.get(pos).size() - 1);
        return item;
    }

    /**
     * Returns the oldest item still on the stack and then empties the whole stack, so [A, B, C]
     * gives A and leaves [].
     */
    public BackStackItem popBottom(int pos) {
        if (stacks.get(pos).size() == 0) {
            return null;
        }
        BackStackItem item = stacks.get(pos).get(0);
        stacks.get(pos).clear();
        return item;
    }

    public class BackStackItem {
        private int itemId;
        private Bundle extras;

        public BackStackItem(int itemId, Bundle extras) {
            this.itemId = itemId;
            this.extras = extras;
        }

        public Bundle getExtras() {
            return extras;
        }

        public int getItemId() {
            return itemId;
        }

    }
}
