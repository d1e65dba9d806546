package com.talriza.chat.net.dns.database;

import java.util.List;

/**
 * Room DAO of the "domain" table: the IP list kept for each domain.
 */
public interface IDomainEntityDao {
    void insert(DomainEntity domain);

    void insertAll(List<DomainEntity> list);

    void update(List<DomainEntity> list);

    void clear();

    List<DomainEntity> getAllIpList();
}
