/*
 * Downloads the category list and stores the parsed categories in SQLite before telling the core.
 * The request sends the saved category update time. The reply's shape and code are checked in the
 * listener. The database write and the saving of two times run on a new background thread, and the
 * outcome is posted to the main looper. The core's onFinish gets only a code and a message; the
 * parsed categories are not passed to it and are only written to the database.
 */
package com.vallerix.proj.bll.command.detail;

import com.sv.gzaccess.access.DataAccess;
import com.sv.gzaccess.access.net.NetAccess;
import com.vallerix.proj.NetConfig;
import com.vallerix.proj.bean.CategoryBean;
import com.vallerix.proj.bean.ResultBean;
import com.vallerix.proj.bll.command.BaseCommand;
import com.vallerix.proj.bll.core.CategoryCore;
import com.vallerix.proj.data.SQLiteDBCategoryInfo;
import com.vallerix.proj.data.SQLiteDBHelper;
import com.vallerix.proj.tools.Logger;
import com.vallerix.proj.tools.PublicTools;
import com.vallerix.proj.tools.SharedPreFerencesTools;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryCommand extends BaseCommand {
    /**
     * Supplies the request parameters and receives every callback.
     */
    private CategoryCore core;

    public CategoryCommand(CategoryCore core) {
        this.core = core;
    }

    @Override
    public void run() {
        try {
            String url = NetConfig.INSTANCE.getCategoryUrl();
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("access_url", url);
            map.put("method", NetAccess.Method.POST);
            map.put("content_type", NetAccess.ContentType.FORM);
            core.getMap().put("checkInfo", PublicTools.getChecKInfo("all_category"));
            // The stored update time is replaced only after a successful database write below, so
            // after a failed write the next run sends the old time again.
            core.getMap().put("update_time", SharedPreFerencesTools.getCategoryUpdateTime());
            map.put("param_body", core.getMap());
            DataAccess access = DataAccess.getInstance();
            Logger.e("Litest","所有分类" + "      "+"提交的数据为    " + map.toString());
            access.setRequsetMap(map);
            access.setOnAccessListener(new MyOnAccessListener());
            access.start();
        } catch (Exception e) {
            core.onError(e);
        }
    }

    private class MyOnAccessListener implements DataAccess.OnAccessListener {

        @SuppressWarnings("unchecked")
        @Override
        public void onFinish(Object results) {
            Logger.e("Litest","所有分类"+ "返回的数据为   " + results.toString());
            if (!(results instanceof Map<?, ?>)) {
                core.onFinish(-1, "数据格式不对");
                return;
            }
            Map<String, Object> map = (Map<String, Object>) results;
            ResultBean bean = ResultBean.Companion.parse(map);

            int code = bean.getCode();
            // Codes other than 1 go to the core unchanged and nothing is written to the database.
            if (code !=1) {
                core.onFinish(code, bean.getMessage());
                return;
            }

            Object data = bean.getData();
            // Success without a list in data reports -1 and skips the database write.
            if (!(data instanceof List<?>)) {
                core.onFinish(-1, "数据格式不对");
                return;
            }
            List<Map<String, Object>> listMap = (List<Map<String, Object>>) data;
            ArrayList<CategoryBean> list = new ArrayList<CategoryBean>();
            for (Map<String, Object> beanMap : listMap) {
                // parse returns a collection that is added with addAll, so one reply element can
                // yield several beans; the flat list keeps reply order.
                list.addAll(CategoryBean.Companion.parse(beanMap));
            }

            // The database write runs on its own thread. The times below are saved, and onFinish
            // fires, only after the rows have been stored.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // list and bean are captured by the Runnable, which works because neither
                        // is reassigned after it is set.
                        SQLiteDBCategoryInfo.INSTANCE.updateAllDict(SQLiteDBHelper.Companion.getInstance(), list);
                    } catch (final Exception e) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                core.onError(e);
                            }
                        });
                        return;
                    }

                    // The dict type time comes from the reply, while the category update time is
                    // the device clock in milliseconds at the moment the write finished.
                    SharedPreFerencesTools.setDictTypeTime(bean.getTime());
                    SharedPreFerencesTools.setCategoryUpdateTime(System.currentTimeMillis());
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // The code is fixed at 1 because only code 1 replies reach the write.
                            core.onFinish(1, bean.getMessage());
                        }
                    });
                }
            }).start();
        }

        @Override
        public void onStart(Map<String, Object> map) {
            core.onStart(map);
        }

        @Override
        public void onError(Exception ex) {
            core.onError(ex);
        }
    }

}
