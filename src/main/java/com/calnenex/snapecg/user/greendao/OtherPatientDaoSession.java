/*
 * Holds the one OtherPatientDao for a unit of work. The constructor clones the master's DaoConfig
 * so this session gets its own identity scope of the given type, builds the DAO on that config and
 * registers it for OtherPatient. clear() empties only this session's scope, leaving other
 * sessions' scopes untouched.
 */
package com.calnenex.snapecg.user.greendao;

import com.calnenex.snapecg.user.domain.OtherPatient;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class OtherPatientDaoSession extends AbstractDaoSession {

    private final DaoConfig identityScope;

    private final OtherPatientDao otherPatientDao;

    public OtherPatientDaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        identityScope = daoConfigMap.get(OtherPatientDao.class).clone();
        identityScope.initIdentityScope(type);

        otherPatientDao = new OtherPatientDao(identityScope, this);

        registerDao(OtherPatient.class, otherPatientDao);
    }
    
    public void clear() {
        identityScope.clearIdentityScope();
    }

    public OtherPatientDao getOtherPatientDao() {
        return otherPatientDao;
    }

}
