/*
 * Keeps Bundles in memory under string keys, one Bundle per key. MProvider creates one instance
 * when the application starts and hands it out, so screens can share data for the life of the
 * process.
 */
package es.sw.quiosko20minutos.shared;

import android.os.Bundle;

import java.util.HashMap;

public class DataStorage {
    private HashMap<String, Bundle> dataStorageMap = new HashMap<>();

    public DataStorage(){

    }

    public void addBundle(String key, Bundle bundle){
        if(dataStorageMap.containsKey(key)){
            dataStorageMap.remove(key);
        }
        dataStorageMap.put(key,bundle);
    }

    /**
     * A missing key gives a fresh empty Bundle that is not stored, so callers never receive null
     * and cannot tell a missing key from an empty entry.
     */
    public Bundle findBundle(String key){
        if(dataStorageMap.containsKey(key)){
            return dataStorageMap.get(key);
        }else{
            return new Bundle();
        }
    }

    public void removeBundle(String key){
        dataStorageMap.remove(key);
    }

    public void removeAllBundle(){
        dataStorageMap.clear();
    }
}
