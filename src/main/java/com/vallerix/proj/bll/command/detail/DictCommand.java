/*
 * Downloads dictionary entries, sending the stored dictionary update time, then saves them to the
 * local SQLite dictionary store and records new timestamps. run adds checkInfo and update_time to
 * the core's parameter map and posts it through DataAccess with an inner listener. On a successful
 * reply, the listener flattens every data element into DictBean entries. The database write runs
 * on a separate thread, while the timestamps are saved and the core is told of success at once.
 * The core can therefore hear of success before the write has finished.
 */
package com.vallerix.proj.bll.command.detail;

import com.sv.gzaccess.access.DataAccess;
import com.sv.gzaccess.access.net.NetAccess;
import com.vallerix.proj.NetConfig;
import com.vallerix.proj.bean.DictBean;
import com.vallerix.proj.bean.ResultBean;
import com.vallerix.proj.bll.command.BaseCommand;
import com.vallerix.proj.bll.core.DictCore;
import com.vallerix.proj.data.SQLiteDBDictInfo;
import com.vallerix.proj.data.SQLiteDBHelper;
import com.vallerix.proj.tools.Logger;
import com.vallerix.proj.tools.PublicTools;
import com.vallerix.proj.tools.SharedPreFerencesTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 获取所有字典<Br/> <Br/>
 */

public class DictCommand extends BaseCommand{
    private DictCore core;
    public DictCommand(DictCore core){
        this.core = core;
    }
    @Override
    public void run() {

        try {
            String url = NetConfig.INSTANCE.getDictUrl();
            HashMap<String, Object> map = new HashMap<>();
            map.put("access_url", url);
            map.put("method", NetAccess.Method.POST);
            map.put("content_type", NetAccess.ContentType.FORM);

            (core.getMap()).put("checkInfo", PublicTools.getChecKInfo("zidian_new"));
            (core.getMap()).put("update_time", SharedPreFerencesTools.getDictUpdateTime());
            // update_time is read from shared preferences and is only refreshed after a successful
            // reply, so a failed call sends the same value next time.
            map.put("param_body", core.getMap());

            DataAccess dataAccess = DataAccess.getInstance();
            Logger.i("Litest", "获取所有字典      提交的数据为    " + map.toString());
            dataAccess.setRequsetMap(map);
            dataAccess.setOnAccessListener(new MyOnAccessListener());
            dataAccess.start();
        } catch (Exception e) {
            // Exceptions while building or starting the request reach the same onError as network
            // failures.
            core.onError(e);
        }
    }

    private class MyOnAccessListener implements DataAccess.OnAccessListener {

        @Override
        public void onError(Exception e) {
            core.onError(e);

        }

        @Override
        public void onFinish(Object o) {
            Logger.i("Litest", "获取所有字典返回的数据为   " + o.toString());
            if(!(o instanceof Map)){
                // The core receives only a code and message; the dictionary entries go to the
                // database instead.
                core.onFinish(-1, "数据格式不对");
                return;
            }
            Map<String, Object> map = (Map<String, Object>)o;
            ResultBean resultBean = ResultBean.Companion.parse(map);
            int key = resultBean.getCode();
            if(key != 1){
                core.onFinish(key, resultBean.getMessage());
                return;
            }
            Object obj = resultBean.getData();
            if(!(obj instanceof List)){
                // Code 1 with data that is not a list is reported as -1, and no timestamps or
                // database write follow.
                core.onFinish(-1, "数据格式不对");
                return;
            }
            List<Map<String, Object>> datas = (List<Map<String, Object>>)obj;
            // Declared final so the Runnable below can capture it; nothing here changes the list
            // after the thread starts.
            final ArrayList<DictBean> list = new ArrayList<>();
            for(Map<String, Object> map2 : datas){
                // parseList returns a list for each element, and addAll merges them into one flat
                // list. For example, elements yielding 3 and 5 beans give 8.
                list.addAll(DictBean.Companion.parseList(map2));
            }
            // Write the dictionaries to the local database off the callback thread
            new Thread(new Runnable() {
                @Override
                public void run() {
                SQLiteDBDictInfo.INSTANCE.updateAllDict(SQLiteDBHelper.Companion.getInstance(), list);
                }
            }).start();
            // Both timestamps are stored without waiting for the database thread. The update time
            // saved here is the local clock in milliseconds, and the next run sends it back as
            // update_time.
            SharedPreFerencesTools.setDictTypeTime(resultBean.getTime());
            SharedPreFerencesTools.setDictUpdateTime(System.currentTimeMillis());
            core.onFinish(1, resultBean.getMessage());
        }

        @Override
        public void onStart(Map<String, Object> map) {

            core.onStart(map);
        }
    }
}
