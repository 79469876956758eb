/*
 * Builds one DAO per entity over a single database from the configs DaoMaster registered, each
 * with its own identity scope, and registers each DAO under its entity class so generic session
 * calls find the right one. Callers get a session from DaoMaster.newSession and then use the
 * getters, which always return the same DAO instances.
 */
package com.infly.electrictoothbrush.sql;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import com.aliyun.iot.ilop.demo.page.toothmain.ota.DeviceTuple;
import com.aliyun.iot.ilop.demo.page.toothmain.sql.BrushItem;
import com.aliyun.iot.ilop.demo.page.toothmain.sql.InflyDevices;
import com.aliyun.iot.ilop.demo.page.toothmain.sql.Integral;
import com.aliyun.iot.ilop.demo.page.toothmain.sql.MyDeviceInfo;
import com.aliyun.iot.ilop.demo.page.toothmain.sql.ResetBrushHead;

/** Holds one DAO per entity over one database. */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the master's configs; each holds the identity scope its DAO uses.
     */
    private final DaoConfig inflyDevicesDaoConfig;
    private final DaoConfig brushItemDaoConfig;
    private final DaoConfig resetBrushHeadDaoConfig;
    private final DaoConfig integralDaoConfig;
    private final DaoConfig deviceInfoDaoConfig;
    private final DaoConfig deviceTupleDaoConfig;

    private final InflyDevicesDao inflyDevicesDao;
    private final BrushItemDao brushItemDao;
    private final ResetBrushHeadDao resetBrushHeadDao;
    private final IntegralDao integralDao;
    private final DeviceInfoDao deviceInfoDao;
    private final DeviceTupleDao deviceTupleDao;

    /**
     * The map must contain every DAO class used below; a missing one makes get return null and
     * clone throw, so the DaoMaster constructor must register all six.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning gives this session its own identity scope, so cached entities are not shared
        // with other sessions made from the same master.
        inflyDevicesDaoConfig = daoConfigMap.get(InflyDevicesDao.class).clone();
        inflyDevicesDaoConfig.initIdentityScope(type);

        brushItemDaoConfig = daoConfigMap.get(BrushItemDao.class).clone();
        brushItemDaoConfig.initIdentityScope(type);

        resetBrushHeadDaoConfig = daoConfigMap.get(ResetBrushHeadDao.class).clone();
        resetBrushHeadDaoConfig.initIdentityScope(type);

        integralDaoConfig = daoConfigMap.get(IntegralDao.class).clone();
        integralDaoConfig.initIdentityScope(type);

        deviceInfoDaoConfig = daoConfigMap.get(DeviceInfoDao.class).clone();
        deviceInfoDaoConfig.initIdentityScope(type);

        deviceTupleDaoConfig = daoConfigMap.get(DeviceTupleDao.class).clone();
        deviceTupleDaoConfig.initIdentityScope(type);

        // Configs are prepared before the DAOs because each DAO reads its config, scope included,
        // when it is constructed.
        inflyDevicesDao = new InflyDevicesDao(inflyDevicesDaoConfig, this);
        brushItemDao = new BrushItemDao(brushItemDaoConfig, this);
        resetBrushHeadDao = new ResetBrushHeadDao(resetBrushHeadDaoConfig, this);
        integralDao = new IntegralDao(integralDaoConfig, this);
        deviceInfoDao = new DeviceInfoDao(deviceInfoDaoConfig, this);
        deviceTupleDao = new DeviceTupleDao(deviceTupleDaoConfig, this);

        // Maps entity classes to DAOs for the base session's generic calls; MyDeviceInfo entities
        // go to DeviceInfoDao.
        registerDao(InflyDevices.class, inflyDevicesDao);
        registerDao(BrushItem.class, brushItemDao);
        registerDao(ResetBrushHead.class, resetBrushHeadDao);
        registerDao(Integral.class, integralDao);
        registerDao(MyDeviceInfo.class, deviceInfoDao);
        registerDao(DeviceTuple.class, deviceTupleDao);
    }

    public InflyDevicesDao getInflyDevicesDao() {
        return inflyDevicesDao;
    }

    public BrushItemDao getBrushItemDao() {
        return brushItemDao;
    }

    public ResetBrushHeadDao getResetBrushHeadDao() {
        return resetBrushHeadDao;
    }

    public IntegralDao getIntegralDao() {
        return integralDao;
    }

    public DeviceInfoDao getDeviceInfoDao() {
        return deviceInfoDao;
    }

    public DeviceTupleDao getDeviceTupleDao() {
        return deviceTupleDao;
    }
}
