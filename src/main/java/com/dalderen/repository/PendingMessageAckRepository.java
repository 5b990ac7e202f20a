package com.dalderen.repository;

import android.content.Context;

import com.dalderen.events.AckType;
import com.dalderen.helpers.DatabaseHelper;
import com.dalderen.models.daos.PendingMessageAckDao;
import com.dalderen.mvvm.model.PendingMessageAck;

import h.b.a.e.k;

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

        k<PendingMessageAck> query = dao.h();
        query.a(PendingMessageAckDao.Properties.AckType.a(ackType.name()));

        return query.d();

    }

    public  void addAck(String messageId, AckType ackType) {
        // The type is stored as name(), so renaming an AckType constant leaves existing rows
        // unmatched.
        PendingMessageAck messageAck = new PendingMessageAck(messageId, ackType.name());
        dao.j(messageAck);
    }

    public void saveAcks(List<PendingMessageAck> ackList) {
        dao.a(ackList);
    }

}
