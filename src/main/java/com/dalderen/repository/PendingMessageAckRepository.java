package com.dalderen.repository;

import android.content.Context;

import com.dalderen.events.AckType;
import com.dalderen.helpers.DatabaseHelper;
import com.dalderen.models.daos.PendingMessageAckDao;
import com.dalderen.mvvm.model.PendingMessageAck;

import org.greenrobot.greendao.query.QueryBuilder;

import java.util.List;

public class PendingMessageAckRepository {

    PendingMessageAckDao dao;
    private Context context;

    public PendingMessageAckRepository(Context context) {
        this.context = context;
        DatabaseHelper databaseHelper = DatabaseHelper.getDatabase(context);
        dao = databaseHelper.getPendingMessageAckDao();
    }

    /**
     * The ack type is matched by its enum name, the same form addAck stores.
     */
    public List<PendingMessageAck> getAcks(AckType ackType) {

        QueryBuilder<PendingMessageAck> query = dao.queryBuilder();
        query.where(PendingMessageAckDao.Properties.AckType.eq(ackType.name()));

        return query.list();

    }

    public  void addAck(String messageId, AckType ackType) {
        // The type is stored as name(), so renaming an AckType constant leaves existing rows
        // unmatched.
        PendingMessageAck messageAck = new PendingMessageAck(messageId, ackType.name());
        dao.save(messageAck);
    }

    public void saveAcks(List<PendingMessageAck> ackList) {
        dao.deleteInTx(ackList);
    }

}
