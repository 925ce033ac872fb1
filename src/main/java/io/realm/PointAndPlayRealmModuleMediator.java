/*
 * Routes Realm's per-class operations for DiagnosticReport, InstallationResult and Installation to
 * the static methods and constructors of their matching proxy classes. Each method resolves the
 * model class, compares it against the three in turn and hands the call to that type's proxy. A
 * class outside the set ends in the exception from getMissingProxyClassException. Adding a model
 * means adding a branch to every method and an entry to MODEL_CLASSES and to the schema map.
 */
package io.realm;

import com.raldevex.PointAndPlay.data.model.DiagnosticReport;
import com.raldevex.PointAndPlay.data.model.Installation;
import com.raldevex.PointAndPlay.data.model.InstallationResult;

import io.realm.annotations.RealmModule;
import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.RealmProxyMediator;
import io.realm.internal.Row;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RealmModule
class PointAndPlayRealmModuleMediator extends RealmProxyMediator {

    /**
     * Built once in the static block and wrapped as unmodifiable, so callers of getModelClasses
     * cannot change the module's set of models.
     */
    private static final Set<Class<? extends RealmModel>> MODEL_CLASSES;
    static {
        Set<Class<? extends RealmModel>> modelClasses = new HashSet<Class<? extends RealmModel>>(3);
        modelClasses.add(DiagnosticReport.class);
        modelClasses.add(InstallationResult.class);
        modelClasses.add(Installation.class);
        MODEL_CLASSES = Collections.unmodifiableSet(modelClasses);
    }

    @Override
    public Map<Class<? extends RealmModel>, OsObjectSchemaInfo> getExpectedObjectSchemaInfoMap() {
        // A new map is built on every call, with one expected schema entry per model class.
        Map<Class<? extends RealmModel>, OsObjectSchemaInfo> infoMap = new HashMap<Class<? extends RealmModel>, OsObjectSchemaInfo>(3);
        infoMap.put(DiagnosticReport.class, com_raldevex_PointAndPlay_data_model_DiagnosticReportRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(InstallationResult.class, com_raldevex_PointAndPlay_data_model_InstallationResultRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(Installation.class, com_raldevex_PointAndPlay_data_model_InstallationRealmProxy.getExpectedObjectSchemaInfo());
        return infoMap;
    }

    @Override
    public ColumnInfo createColumnInfo(Class<? extends RealmModel> clazz, OsSchemaInfo schemaInfo) {
        // checkClass runs before the equals chain, so the class is validated once before any proxy
        // is chosen.
        checkClass(clazz);
        if (clazz.equals(DiagnosticReport.class)) {
            return com_raldevex_PointAndPlay_data_model_DiagnosticReportRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(InstallationResult.class)) {
            return com_raldevex_PointAndPlay_data_model_InstallationResultRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(Installation.class)) {
            return com_raldevex_PointAndPlay_data_model_InstallationRealmProxy.createColumnInfo(schemaInfo);
        }
        // Reached only when none of the three branches matches the class.
        throw getMissingProxyClassException(clazz);
    }

    @Override
    public String getSimpleClassNameImpl(Class<? extends RealmModel> clazz) {
        checkClass(clazz);
        if (clazz.equals(DiagnosticReport.class)) {
            // Each returned name is a fixed string equal to the model's simple class name.
            return "DiagnosticReport";
        }
        if (clazz.equals(InstallationResult.class)) {
            return "InstallationResult";
        }
        if (clazz.equals(Installation.class)) {
            return "Installation";
        }
        throw getMissingProxyClassException(clazz);
    }

    @Override
    public <E extends RealmModel> E newInstance(Class<E> clazz, Object baseRealm, Row row, ColumnInfo columnInfo, boolean acceptDefaultValue, List<String> excludeFields) {
        // The object context is filled with the realm, row, column info and field options before
        // the proxy is constructed. The finally block clears it, so these values exist only for
        // this construction, even when the class is unknown and the exception path runs.
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        try {
            objectContext.set((BaseRealm) baseRealm, row, columnInfo, acceptDefaultValue, excludeFields);
            checkClass(clazz);
            if (clazz.equals(DiagnosticReport.class)) {
                return clazz.cast(new com_raldevex_PointAndPlay_data_model_DiagnosticReportRealmProxy());
            }
            if (clazz.equals(InstallationResult.class)) {
                return clazz.cast(new com_raldevex_PointAndPlay_data_model_InstallationResultRealmProxy());
            }
            if (clazz.equals(Installation.class)) {
                return clazz.cast(new com_raldevex_PointAndPlay_data_model_InstallationRealmProxy());
            }
            throw getMissingProxyClassException(clazz);
        } finally {
            objectContext.clear();
        }
    }

    @Override
    public Set<Class<? extends RealmModel>> getModelClasses() {
        return MODEL_CLASSES;
    }

    @Override
    public <E extends RealmModel> E copyOrUpdate(Realm realm, E obj, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        // This cast is correct because obj is either
        // generated by RealmProxy or the original type extending directly from RealmObject
        @SuppressWarnings("unchecked") Class<E> clazz = (Class<E>) ((obj instanceof RealmObjectProxy) ? obj.getClass().getSuperclass() : obj.getClass());

        if (clazz.equals(DiagnosticReport.class)) {
            // The update flag and the cache of already copied objects are passed unchanged to the
            // proxy.
            return clazz.cast(com_raldevex_PointAndPlay_data_model_DiagnosticReportRealmProxy.copyOrUpdate(realm, (DiagnosticReport) obj, update, cache));
        } else if (clazz.equals(InstallationResult.class)) {
            return clazz.cast(com_raldevex_PointAndPlay_data_model_InstallationResultRealmProxy.copyOrUpdate(realm, (InstallationResult) obj, update, cache));
        } else if (clazz.equals(Installation.class)) {
            return clazz.cast(com_raldevex_PointAndPlay_data_model_InstallationRealmProxy.copyOrUpdate(realm, (Installation) obj, update, cache));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    @Override
    public void insert(Realm realm, RealmModel object, Map<RealmModel, Long> cache) {
        // This cast is correct because obj is either
        // generated by RealmProxy or the original type extending directly from RealmObject
        @SuppressWarnings("unchecked") Class<RealmModel> clazz = (Class<RealmModel>) ((object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass());

        if (clazz.equals(DiagnosticReport.class)) {
            com_raldevex_PointAndPlay_data_model_DiagnosticReportRealmProxy.insert(realm, (DiagnosticReport) object, cache);
        } else if (clazz.equals(InstallationResult.class)) {
            com_raldevex_PointAndPlay_data_model_InstallationResultRealmProxy.insert(realm, (InstallationResult) object, cache);
        } else if (clazz.equals(Installation.class)) {
            com_raldevex_PointAndPlay_data_model_InstallationRealmProxy.insert(realm, (Installation) object, cache);
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    @Override
    public boolean transformerApplied() {
        // Returns a constant true on every call.
        return true;
    }
}
