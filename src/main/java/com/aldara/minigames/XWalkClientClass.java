package com.aldara.minigames;

import com.pakdata.xwalk.refactor.XWalkClient;
import com.pakdata.xwalk.refactor.XWalkView;

/**
 * The app's XWalkClient, set on the view in init().
 */
public class XWalkClientClass extends XWalkClient {
    public XWalkClientClass(XWalkView view) {
        super(view);
    }
}
