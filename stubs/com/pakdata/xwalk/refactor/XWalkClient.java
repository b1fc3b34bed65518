// Stand-in for Crosswalk's XWalkClient (a renderer, which no registry serves): nothing calls into it.
package com.pakdata.xwalk.refactor;

public class XWalkClient {
    public XWalkClient(XWalkView view) {
    }
}
