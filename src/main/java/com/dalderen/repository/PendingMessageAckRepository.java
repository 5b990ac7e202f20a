/*
 * Queues message acknowledgements as OutgoingRequest rows that hold a message id and the AckType
 * name. Callers add one ack at a time with addAck, read all acks of one type with getAcks, and
 * remove a list of rows with deleteAcks.
 */
package com.dalderen.repository;

import android.content.Context;

import com.dalderen.events.AckType;
import com.dalderen.helpers.DatabaseHelper;
import com.dalderen.models.daos.DaoSession;
import com.dalderen.models.daos.PendingMessageAckDao;
import com.dalderen.chat.model.OutgoingRequest;

import org.greenrobot.greendao.query.QueryBuilder;

import java.util.List;

public class PendingMessageAckRepository {

    PendingMessageAckDao dao;
    private Context context;

    public PendingMessageAckRepository(Context context) {
        this.context = context;
        DaoSession databaseHelper = DatabaseHelper.getDatabase(context);
        dao = databaseHelper.getPendingMessageAckDao();
    }

    public List<OutgoingRequest> getAcks(AckType ackType) {

        QueryBuilder<OutgoingRequest> query = dao.queryBuilder();
        // AckType is stored by its enum name, so the filter compares against that string.
        query.where(PendingMessageAckDao.Properties.AckType.eq(ackType.name()));

        return query.list();

    }

    public  void addAck(String messageId, AckType ackType) {
        OutgoingRequest messageAck = new OutgoingRequest(messageId, ackType.name());
        dao.save(messageAck);
    }

    /**
     * Deletes the given rows in one transaction. The list returned by getAcks fits this call.
     */
    public void deleteAcks(List<OutgoingRequest> ackList) {
        dao.deleteInTx(ackList);
    }

}
