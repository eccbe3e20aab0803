/*
 * Records each moveTo and lineTo as an operation/x/y triple next to the native drawing, so Java
 * serialization writes the list and readObject replays it into a fresh path. reset clears both.
 * Other Path calls still draw but are not recorded, so they are lost on serialization.
 */
package com.melvivik.tell.utils;

import android.graphics.Path;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A Path that records its moveTo/lineTo operations, so it can be serialized and rebuilt.
 */
public class TellPath extends Path implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final float MOVE = 0f;

    private static final float LINE = 1f;

    /** Triples: operation, x, y. */
    private ArrayList<float[]> ops = new ArrayList<>();

    public TellPath() {
    }

    public TellPath(TellPath src) {
        super(src);
        ops.addAll(src.ops);
    }

    @Override
    public void moveTo(float x, float y) {
        super.moveTo(x, y);
        ops.add(new float[]{MOVE, x, y});
    }

    @Override
    public void lineTo(float x, float y) {
        super.lineTo(x, y);
        ops.add(new float[]{LINE, x, y});
    }

    @Override
    public void reset() {
        super.reset();
        ops.clear();
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // Replaying appends to ops, so the restored list is swapped out first; iterating the same
        // list would change it mid-loop. Example: [MOVE,0,0],[LINE,10,5] gives moveTo(0,0) and
        // lineTo(10,5), and ops ends up holding the same two triples.
        List<float[]> recorded = ops;
        ops = new ArrayList<>();
        for (float[] op : recorded) {
            if (op[0] == MOVE) {
                moveTo(op[1], op[2]);
            } else {
                lineTo(op[1], op[2]);
            }
        }
    }
}
