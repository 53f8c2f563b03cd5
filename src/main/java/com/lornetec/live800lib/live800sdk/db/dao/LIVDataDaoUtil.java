/*
 * Static helpers that run ORMLite operations on the app database. Each database helper gets a Dao
 * for the given bean class from the LIVDataHelper returned for the Context, runs one insert,
 * delete, update or query, and on SQLException prints the stack trace instead of throwing. On
 * failure the list and single-row queries return null, but getMessage returns an empty list.
 * isExistence returns false for both null and empty lists, so it accepts either kind of result.
 * getMessage joins messages to conversations to page back through one target connection's message
 * history.
 */
package com.lornetec.live800lib.live800sdk.db.dao;

import android.content.Context;

import com.lornetec.live800lib.live800sdk.db.bean.LIVConversationBean;
import com.lornetec.live800lib.live800sdk.db.bean.LIVDataBaseBean;
import com.lornetec.live800lib.live800sdk.db.bean.LIVMessage;
import com.lornetec.live800lib.live800sdk.db.bean.LIVTargetConnectionBean;
import com.lornetec.live800lib.live800sdk.db.helper.LIVDataHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class LIVDataDaoUtil {
    private static final String TAG = "TAG";

    /**
     * clz picks the table and bean should be an instance of it, because the raw Dao does no type
     * check at compile time.
     */
    public static void add(Context context, Class clz, LIVDataBaseBean bean) {
        try {
            Dao dao = LIVDataHelper.getHelper(context).getDao(clz);
            dao.create(bean);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The int is boxed and matched against the id column of clz; if no row has that id, nothing is
     * deleted.
     */
    public static void delete(Context context, Class clz, int id) {
        try {
            Dao dao = LIVDataHelper.getHelper(context).getDao(clz);
            dao.deleteById(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * ORMLite finds the row by the bean's id field and rewrites every mapped column from the bean.
     */
    public static void update(Context context, Class clz, LIVDataBaseBean bean) {
        try {
            Dao dao = LIVDataHelper.getHelper(context).getDao(clz);
            dao.update(bean);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    //获取与目标连接id有关的消息（最新的message，从id最大的开始）
    public static List<LIVMessage> getMessage(Context context, LIVTargetConnectionBean bean, int beforeId, Long limit) {
        // Starting with an empty list means a SQLException yields an empty result, not null.
        List<LIVMessage> messages = new ArrayList<>();
        try {
            // Messages are the rows returned, while the conversation query only supplies the join
            // filter.
            Dao<LIVMessage, Integer> messageDao = LIVDataHelper.getHelper(context).getDao(LIVMessage.class);
            Dao<LIVConversationBean, Integer> conversationBeanDao = LIVDataHelper.getHelper(context).getDao(LIVConversationBean.class);
            QueryBuilder<LIVMessage, Integer> builder = messageDao.queryBuilder();
            QueryBuilder<LIVConversationBean, Integer> conversationBuilder = conversationBeanDao.queryBuilder();

            //获取与目标id相关的会话
            Where<LIVMessage, Integer> where;
            // When limit is zero or less there is no limit; otherwise at most limit rows come back,
            // newest first by descending id.
            if(limit <= 0L) {
                where = builder.orderBy("id", false).where();
            } else {
                where = builder.limit(limit).orderBy("id", false).where();
            }

            // Conditions added here apply to the joined conversation table, not to messages.
            Where<LIVConversationBean, Integer> conversationWhere = conversationBuilder.where();
            // A positive beforeId pages back to messages older than it; otherwise ge -1 lets every
            // id through.
            if(beforeId > 0) {
                where.lt("id", beforeId);
            }else{
                where.ge("id", -1);
            }

            // The connection bean is the match value for target_connection_id, so only messages
            // whose conversation belongs to this target connection survive the join.
            conversationWhere.eq("target_connection_id", bean);

            // ORMLite links the two queries through a foreign field between LIVMessage and
            // LIVConversationBean; messages with no matching conversation are dropped.
            List<LIVMessage> messageList = builder.join(conversationBuilder).query();

            // Rows arrive newest first, and inserting each at index 0 reverses them to oldest
            // first, for example ids 9, 8, 7 become 7, 8, 9; the caller can then pass 7 as
            // beforeId to get the next older page.
            for (int i = 0; i < messageList.size(); i++) {
                messages.add(0, messageList.get(i));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return messages;
    }

    /**
     * Returns null if the query fails and an empty list if the table has no rows.
     */
    public static <T> List<T> allQuery(Context context, Class<T> clz) {
        List<T> beans = null;
        try {
            Dao dao = LIVDataHelper.getHelper(context).getDao(clz);
            beans = dao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return beans;
    }

    /**
     * Returns true only for a non-null list with at least one element.
     */
    public static boolean isExistence(List beans) {
        if (beans == null) {
            return false;
        } else {
            return beans.size() > 0 ? true : false;
        }
    }

    /**
     * key1 is a column name matched with SQL equality; the raw list holds beans of clz, or is null
     * on failure.
     */
    public static List queryForEqualsField(Context context, Class clz, String key1, Object value1){
        List<LIVDataBaseBean> beans = null;
        try{
            Dao dao = LIVDataHelper.getHelper(context).getDao(clz);
            beans = dao.queryBuilder().where().eq(key1, value1).query();
        }catch (SQLException e){
            e.printStackTrace();
        }
        return beans;
    }

    /**
     * value1 must match the type of the id field of clz; the result is null if no row has that id
     * or the query fails.
     */
    public static LIVDataBaseBean queryForIdField(Context context, Class clz, Object value1){
        LIVDataBaseBean bean = null;
        try{
            Dao dao = LIVDataHelper.getHelper(context).getDao(clz);
            bean = (LIVDataBaseBean) dao.queryForId(value1);
        }catch (SQLException e){
            e.printStackTrace();
        }
        return bean;
    }

    /**
     * Both equality conditions are joined with AND, so a row must match both.
     */
    public static List queryForEqualsField(Context context, Class clz, String key1, Object value1, String key2, Object value2){
        List<LIVDataBaseBean> beans = null;
        try{
            Dao dao = LIVDataHelper.getHelper(context).getDao(clz);
            beans = dao.queryBuilder().where().eq(key1, value1).and().eq(key2, value2).query();
        }catch (SQLException e){
            e.printStackTrace();
        }
        return beans;
    }

    /**
     * Under SQL rules a row whose key1 column is NULL does not satisfy "<>", so such rows are left
     * out too.
     */
    public static List queryForNotEqualsField(Context context, Class clz, String key1, Object value1){
        List<LIVDataBaseBean> beans = null;
        try{
            Dao dao = LIVDataHelper.getHelper(context).getDao(clz);
            beans = dao.queryBuilder().where().ne(key1, value1).query();
        }catch (SQLException e){
            e.printStackTrace();
        }
        return beans;
    }

    /**
     * Returns rows where the key1 column holds any non-NULL value, or null if the query fails.
     */
    public static List queryForNotNullField(Context context, Class clz, String key1){
        List<LIVDataBaseBean> beans = null;
        try{
            Dao dao = LIVDataHelper.getHelper(context).getDao(clz);
            beans = dao.queryBuilder().where().isNotNull(key1).query();
        }catch (SQLException e){
            e.printStackTrace();
        }
        return beans;
    }
}
