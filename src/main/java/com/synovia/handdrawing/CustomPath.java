package com.synovia.handdrawing;

import android.graphics.Path;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Path that can be written with ObjectOutputStream: it records its reset/moveTo/lineTo/quadTo
 * calls and replays them when it is read back, so a restored stroke draws the same.
 */
public class CustomPath extends Path implements Serializable
{
    private static final long serialVersionUID = 1L;

    private static final float MOVE = 0f;
    private static final float LINE = 1f;
    private static final float QUAD = 2f;

    // Each recorded call: its kind, then its coordinates.
    private final ArrayList<float[]> actions = new ArrayList<>();

    @Override
    public void reset()
    {
        super.reset();
        this.actions.clear();
    }

    @Override
    public void moveTo(float x, float y)
    {
        super.moveTo(x, y);
        this.actions.add(new float[] {MOVE, x, y});
    }

    @Override
    public void lineTo(float x, float y)
    {
        super.lineTo(x, y);
        this.actions.add(new float[] {LINE, x, y});
    }

    @Override
    public void quadTo(float x1, float y1, float x2, float y2)
    {
        super.quadTo(x1, y1, x2, y2);
        this.actions.add(new float[] {QUAD, x1, y1, x2, y2});
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();

        // Replayed on the Path itself, so the actions are not recorded twice.
        for (float[] a : this.actions)
        {
            if (a[0] == MOVE)
            {
                super.moveTo(a[1], a[2]);
            }
            else if (a[0] == LINE)
            {
                super.lineTo(a[1], a[2]);
            }
            else
            {
                super.quadTo(a[1], a[2], a[3], a[4]);
            }
        }
    }
}
