/*
 * Holds one list entry's type and id, plus a request wrapper whose int success flag comes with a
 * list of entries.
 */
package com.norsavan.yami.cooker;

import java.io.Serializable;
import java.util.ArrayList;

public class CookerListItem implements Serializable{

    
    public static class CookerListItemRequest implements Serializable{

        public String errorMessage;
        public int success;

        public ArrayList<CookerListItem> data;
    }
    
    public String type;
    
    public String id;
    
}
