import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The top five names and scores and the race unlock, kept in one record of a record store.
 */
public final class ScoreStore
{
    String[] names = 
    {
        "-", "-", "-", "-", "-"
    };
    int[] scores = new int[5];
    int raceUnlocked;

    /**
     * Loads what save() wrote before; a missing or unreadable store leaves the defaults.
     */
    public ScoreStore()
    {
        try
        {
            final RecordStore store = RecordStore.openRecordStore("DareDevil", true);
            if (store.getNumRecords() > 0)
            {
                final DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                for (int i = 0; i < 5; ++i)
                {
                    this.names[i] = in.readUTF();
                    this.scores[i] = in.readInt();
                }
                this.raceUnlocked = in.readInt();
            }
            store.closeRecordStore();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Puts score into the table in order when it beats a stored score (ties do not enter); the
     * fifth entry drops out.
     */
    final void addScore(final String name, final int score)
    {
        for (int i = 0; i < 5; ++i)
        {
            if (score > this.scores[i])
            {
                for (int j = 4; j > i; --j)
                {
                    this.names[j] = this.names[j - 1];
                    this.scores[j] = this.scores[j - 1];
                }
                this.names[i] = name;
                this.scores[i] = score;
                return;
            }
        }
    }

    final void save()
    {
        try
        {
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            final DataOutputStream out = new DataOutputStream(bytes);
            for (int i = 0; i < 5; ++i)
            {
                out.writeUTF(this.names[i]);
                out.writeInt(this.scores[i]);
            }
            out.writeInt(this.raceUnlocked);
            final byte[] record = bytes.toByteArray();
            final RecordStore store = RecordStore.openRecordStore("DareDevil", true);
            if (store.getNumRecords() > 0)
            {
                store.setRecord(1, record, 0, record.length);
            }
            else
            {
                store.addRecord(record, 0, record.length);
            }
            store.closeRecordStore();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
