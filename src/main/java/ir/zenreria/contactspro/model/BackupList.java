package ir.zenreria.contactspro.model;

import java.util.List;

/**
 * The whole backup file: one entry a contact.
 */
public class BackupList {

    private List<Backup> backups;

    public BackupList(List<Backup> backups) {
        this.backups = backups;
    }

    public List<Backup> getBackups() {
        return backups;
    }
}
