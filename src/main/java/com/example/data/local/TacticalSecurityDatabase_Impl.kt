/*
 * Backs a Room database of eleven security-operations tables: it builds the schema, checks an
 * existing database against the expected column layout, and hands out eleven data-access objects.
 * Room drives the flow. It takes the RoomOpenDelegate from createOpenDelegate and calls
 * createAllTables on a database with no schema. It calls onValidateSchema after a migration, and
 * onOpen on each open, which starts the invalidation tracker built by createInvalidationTracker.
 * Each DAO accessor returns a lazily built implementation that receives this database. The same
 * eleven table names are repeated in the create, drop, validate, tracker and clear code, so
 * changing a table means touching every one of those lists.
 */
package com.example.data.local

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection
import kotlin.reflect.KClass

/**
 * Silences compiler warnings about casts, deprecated Room APIs, super calls and return-type
 * mismatches; none of the suppressed checks changes what the class does at run time.
 */
@Suppress(names = ["CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "DEPRECATION", "ABSTRACT_SUPER_CALL_WARNING", "ABSTRACT_SUPER_CALL_WARNING_ON_DEFAULT_FUN_FROM_INTERFACE", "ABSTRACT_SUPER_CALL_WARNING_ON_FINAL_FUN", "RETURN_TYPE_MISMATCH_ON_INHERITANCE", "RETURN_TYPE_MISMATCH_ON_OVERRIDE"])
public class TacticalSecurityDatabase_Impl : TacticalSecurityDatabase() {
  /**
   * Each DAO field is a Kotlin lazy holder. The implementation is built on the first call to its
   * accessor and reused afterwards, so every accessor call on one database returns the same
   * instance. The default lazy mode is synchronized, so two threads racing on the first call still
   * create only one. Passing this hands the DAO this database instance.
   */
  private val _patrolLogDao: Lazy<PatrolLogDao> = lazy {
    PatrolLogDao_Impl(this)
  }

  /**
   * Same lazy pattern. Nothing is constructed until accessRecordDao is called, so opening the
   * database does not build DAOs that are never used.
   */
  private val _accessRecordDao: Lazy<AccessRecordDao> = lazy {
    AccessRecordDao_Impl(this)
  }

  private val _panicStatusDao: Lazy<PanicStatusDao> = lazy {
    PanicStatusDao_Impl(this)
  }

  private val _telemetryHeartbeatDao: Lazy<TelemetryHeartbeatDao> = lazy {
    TelemetryHeartbeatDao_Impl(this)
  }

  /**
   * Read only by incidentReportDao. Each holder is read only by its own accessor, so the holders
   * and accessors stay paired one to one.
   */
  private val _incidentReportDao: Lazy<IncidentReportDao> = lazy {
    IncidentReportDao_Impl(this)
  }

  private val _securityGuardDao: Lazy<SecurityGuardDao> = lazy {
    SecurityGuardDao_Impl(this)
  }

  private val _securityPostDao: Lazy<SecurityPostDao> = lazy {
    SecurityPostDao_Impl(this)
  }

  private val _shiftScheduleDao: Lazy<ShiftScheduleDao> = lazy {
    ShiftScheduleDao_Impl(this)
  }

  private val _extendedAccessDao: Lazy<ExtendedAccessDao> = lazy {
    ExtendedAccessDao_Impl(this)
  }

  private val _guardHandoverDao: Lazy<GuardHandoverDao> = lazy {
    GuardHandoverDao_Impl(this)
  }

  /**
   * Last of the eleven holders. Adding a DAO needs a new holder like this, a matching accessor,
   * and an entry in getRequiredTypeConverterClasses.
   */
  private val _supervisorInspectionDao: Lazy<SupervisorInspectionDao> = lazy {
    SupervisorInspectionDao_Impl(this)
  }

  /**
   * Room asks for this delegate when it opens the database. The delegate carries the schema
   * version, the identity hashes, and the callbacks for creating, dropping, migrating, opening and
   * validating the tables.
   */
  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // The 3 is the schema version that Room compares with the version stored in the database file
    // to decide whether migrations must run. The first hash string must equal the one that
    // createAllTables writes into room_master_table, so keep the two in step if either changes.
    // The second string is passed to Room as given.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(3,
        "c50ab1771245421b4ca771d66d86a853", "cfa25cd78da1a8bffcf8e57ca8e32be3") {
      // Runs against a database that has no schema yet. Every statement uses IF NOT EXISTS, so a
      // table that already exists is skipped instead of raising an error, and its existing columns
      // are left for onValidateSchema to judge.
      public override fun createAllTables(connection: SQLiteConnection) {
        // Each table uses a caller-supplied TEXT primary key, not an autoincrement integer, so
        // inserting a second row with the same logId conflicts on the key. Times such as
        // verifiedAt are stored as TEXT and coordinates as REAL.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `patrol_logs` (`logId` TEXT NOT NULL, `systemId` TEXT NOT NULL, `guardId` TEXT NOT NULL, `checkpointCode` TEXT NOT NULL, `checkpointName` TEXT NOT NULL, `gpsLat` REAL NOT NULL, `gpsLng` REAL NOT NULL, `verifiedAt` TEXT NOT NULL, `tamperProofHash` TEXT NOT NULL, `verificationMethod` TEXT NOT NULL, `syncStatus` TEXT NOT NULL, PRIMARY KEY(`logId`))")
        // vehiclePlate and blacklistReason are the only columns here without NOT NULL, which
        // matches the notNull false entries for them in onValidateSchema. isBlacklisted is stored
        // as an INTEGER.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `access_records` (`ticketId` TEXT NOT NULL, `visitorDni` TEXT NOT NULL, `visitorName` TEXT NOT NULL, `targetLot` TEXT NOT NULL, `authorizedBy` TEXT NOT NULL, `entryTimestamp` TEXT NOT NULL, `status` TEXT NOT NULL, `vehiclePlate` TEXT, `isBlacklisted` INTEGER NOT NULL, `blacklistReason` TEXT, `qrCodePayload` TEXT NOT NULL, PRIMARY KEY(`ticketId`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `panic_status` (`alertId` TEXT NOT NULL, `origin` TEXT NOT NULL, `severity` TEXT NOT NULL, `duressCodeFlag` INTEGER NOT NULL, `streamingFeedActive` INTEGER NOT NULL, `lat` REAL NOT NULL, `lng` REAL NOT NULL, `triggeredAt` TEXT NOT NULL, `status` TEXT NOT NULL, `notes` TEXT NOT NULL, PRIMARY KEY(`alertId`))")
        // batteryPct and isCriticalLowBattery are independent INTEGER columns. Nothing in the
        // schema ties the flag to the percentage, so keeping them consistent is up to whatever
        // writes the rows.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `soc_telemetry_heartbeats` (`heartbeatId` TEXT NOT NULL, `timestamp` TEXT NOT NULL, `batteryPct` INTEGER NOT NULL, `isCriticalLowBattery` INTEGER NOT NULL, `operatorId` TEXT NOT NULL, `lat` REAL NOT NULL, `lng` REAL NOT NULL, `dispatchMessage` TEXT NOT NULL, PRIMARY KEY(`heartbeatId`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `incident_reports` (`reportId` TEXT NOT NULL, `title` TEXT NOT NULL, `description` TEXT NOT NULL, `photoUri` TEXT NOT NULL, `cloudStorageUrl` TEXT NOT NULL, `forensicHash` TEXT NOT NULL, `timestamp` TEXT NOT NULL, `gpsLat` REAL NOT NULL, `gpsLng` REAL NOT NULL, `guardId` TEXT NOT NULL, `severity` TEXT NOT NULL, `syncStatus` TEXT NOT NULL, PRIMARY KEY(`reportId`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `security_guards` (`guardId` TEXT NOT NULL, `fullName` TEXT NOT NULL, `dni` TEXT NOT NULL, `roleCode` TEXT NOT NULL, `assignedPostId` TEXT NOT NULL, `assignedPostName` TEXT NOT NULL, `currentShift` TEXT NOT NULL, `status` TEXT NOT NULL, `phone` TEXT NOT NULL, `uniformScore` REAL NOT NULL, `assignedSector` TEXT NOT NULL, `radioChannel` TEXT NOT NULL, PRIMARY KEY(`guardId`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `security_posts` (`postId` TEXT NOT NULL, `name` TEXT NOT NULL, `category` TEXT NOT NULL, `assignedGuardId` TEXT NOT NULL, `assignedGuardName` TEXT NOT NULL, `coverageStatus` TEXT NOT NULL, `radioChannel` TEXT NOT NULL, `currentShift` TEXT NOT NULL, `lastInspectionScore` REAL NOT NULL, `pendingNovedadesCount` INTEGER NOT NULL, `locationDescription` TEXT NOT NULL, PRIMARY KEY(`postId`))")
        // clockIn and clockOut have no NOT NULL, so a row can be stored without either time. Every
        // other column, including notes, must hold a value.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `shift_schedules` (`scheduleId` TEXT NOT NULL, `guardId` TEXT NOT NULL, `guardName` TEXT NOT NULL, `postId` TEXT NOT NULL, `postName` TEXT NOT NULL, `date` TEXT NOT NULL, `shiftType` TEXT NOT NULL, `hoursExpected` INTEGER NOT NULL, `attendanceStatus` TEXT NOT NULL, `clockIn` TEXT, `clockOut` TEXT, `notes` TEXT NOT NULL, PRIMARY KEY(`scheduleId`))")
        // Seventeen columns keyed by ticketId, with vehiclePlate and exitTimestamp the only
        // nullable ones. It uses the same ticketId column name as access_records, but the two
        // tables are separate and have no foreign key between them.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `extended_access_records` (`ticketId` TEXT NOT NULL, `categoryCode` TEXT NOT NULL, `personDni` TEXT NOT NULL, `personName` TEXT NOT NULL, `targetLot` TEXT NOT NULL, `authorizedBy` TEXT NOT NULL, `company` TEXT NOT NULL, `vehiclePlate` TEXT, `vehicleType` TEXT NOT NULL, `hasDocRetained` INTEGER NOT NULL, `toolsDeclared` TEXT NOT NULL, `entryTimestamp` TEXT NOT NULL, `exitTimestamp` TEXT, `status` TEXT NOT NULL, `guardId` TEXT NOT NULL, `gateName` TEXT NOT NULL, `qrCodePayload` TEXT NOT NULL, PRIMARY KEY(`ticketId`))")
        // keysDelivered, flashlightDelivered and armorVestDelivered are three independent INTEGER
        // columns. pendingOrders and cryptoSeal are plain NOT NULL TEXT, and the schema places no
        // check on their content.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `guard_handovers` (`handoverId` TEXT NOT NULL, `postId` TEXT NOT NULL, `postName` TEXT NOT NULL, `outgoingGuardId` TEXT NOT NULL, `outgoingGuardName` TEXT NOT NULL, `incomingGuardId` TEXT NOT NULL, `incomingGuardName` TEXT NOT NULL, `timestamp` TEXT NOT NULL, `handyVhfStatus` TEXT NOT NULL, `keysDelivered` INTEGER NOT NULL, `flashlightDelivered` INTEGER NOT NULL, `armorVestDelivered` INTEGER NOT NULL, `pendingOrders` TEXT NOT NULL, `cryptoSeal` TEXT NOT NULL, `status` TEXT NOT NULL, PRIMARY KEY(`handoverId`))")
        // The four rating columns are INTEGER while overallScore is REAL. The schema does not
        // derive the score from the ratings, so any relation between them depends on the code that
        // writes rows.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `supervisor_inspections` (`inspectionId` TEXT NOT NULL, `supervisorId` TEXT NOT NULL, `supervisorName` TEXT NOT NULL, `postId` TEXT NOT NULL, `postName` TEXT NOT NULL, `guardOnDutyId` TEXT NOT NULL, `guardOnDutyName` TEXT NOT NULL, `timestamp` TEXT NOT NULL, `uniformRating` INTEGER NOT NULL, `vigilanceRating` INTEGER NOT NULL, `equipmentRating` INTEGER NOT NULL, `postCleanlinessRating` INTEGER NOT NULL, `overallScore` REAL NOT NULL, `observations` TEXT NOT NULL, `actionTaken` TEXT NOT NULL, `forensicHash` TEXT NOT NULL, PRIMARY KEY(`inspectionId`))")
        // Room's bookkeeping table sits outside the entity list. It is not dropped by
        // dropAllTables, validated, tracked or cleared.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // Row 42 holds the schema identity hash. INSERT OR REPLACE overwrites that row on each
        // rebuild, so this statement never leaves more than one identity row. Room reads the row
        // back when opening and checks it against the delegate's hash.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c50ab1771245421b4ca771d66d86a853')")
      }

      // Removes every entity table in the order they were created. Room calls it when it rebuilds
      // the schema destructively. IF EXISTS lets it run on a partly built database.
      // room_master_table stays in place and is rewritten when createAllTables runs again.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `patrol_logs`")
        connection.execSQL("DROP TABLE IF EXISTS `access_records`")
        connection.execSQL("DROP TABLE IF EXISTS `panic_status`")
        connection.execSQL("DROP TABLE IF EXISTS `soc_telemetry_heartbeats`")
        connection.execSQL("DROP TABLE IF EXISTS `incident_reports`")
        connection.execSQL("DROP TABLE IF EXISTS `security_guards`")
        connection.execSQL("DROP TABLE IF EXISTS `security_posts`")
        connection.execSQL("DROP TABLE IF EXISTS `shift_schedules`")
        connection.execSQL("DROP TABLE IF EXISTS `extended_access_records`")
        connection.execSQL("DROP TABLE IF EXISTS `guard_handovers`")
        connection.execSQL("DROP TABLE IF EXISTS `supervisor_inspections`")
      }

      // Empty: nothing extra has to happen after the tables are first created.
      public override fun onCreate(connection: SQLiteConnection) {
      }

      // Runs on each open, after creation or migration. It sets up the invalidation tracker on
      // this connection so that later writes to the tracked tables reach observers.
      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      // Before migration steps run, this clears Room's full-text-search sync triggers so they
      // cannot act on tables that are being rewritten. This schema registers no shadow tables in
      // createInvalidationTracker.
      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      // Empty: no extra step follows a migration.
      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Checks the eleven tables one after another. For each, it builds the expected TableInfo
      // from the entity layout, reads the actual layout from the database, and returns a failed
      // result at the first mismatch. It returns success only when all eleven match. Room treats a
      // failed result as a broken migration and does not finish opening the database, so the
      // message names the table and its entity class and prints both layouts.
      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        // Keys are column names. Each Column holds the name, declared type, notNull flag,
        // primary-key position and default value. Position 1 marks the single key column and 0
        // marks every other one, so logId is the primary key and systemId is not. No defaults are
        // declared, so the fifth argument is null throughout.
        val _columnsPatrolLogs: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsPatrolLogs.put("logId", TableInfo.Column("logId", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPatrolLogs.put("systemId", TableInfo.Column("systemId", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPatrolLogs.put("guardId", TableInfo.Column("guardId", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPatrolLogs.put("checkpointCode", TableInfo.Column("checkpointCode", "TEXT", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPatrolLogs.put("checkpointName", TableInfo.Column("checkpointName", "TEXT", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPatrolLogs.put("gpsLat", TableInfo.Column("gpsLat", "REAL", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPatrolLogs.put("gpsLng", TableInfo.Column("gpsLng", "REAL", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPatrolLogs.put("verifiedAt", TableInfo.Column("verifiedAt", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPatrolLogs.put("tamperProofHash", TableInfo.Column("tamperProofHash", "TEXT", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPatrolLogs.put("verificationMethod", TableInfo.Column("verificationMethod", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPatrolLogs.put("syncStatus", TableInfo.Column("syncStatus", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // No foreign keys or indices are expected, and both sets take part in the comparison
        // below. An existing patrol_logs table that carried either would therefore not match.
        val _foreignKeysPatrolLogs: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesPatrolLogs: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoPatrolLogs: TableInfo = TableInfo("patrol_logs", _columnsPatrolLogs,
            _foreignKeysPatrolLogs, _indicesPatrolLogs)
        // read pulls the live column, foreign-key and index layout of patrol_logs from the open
        // connection, for comparison with the expected layout built above.
        val _existingPatrolLogs: TableInfo = read(connection, "patrol_logs")
        // Worked case: if an older file stored gpsLat as TEXT, that column entry differs, equals
        // returns false, and the method returns at once. access_records and the later tables are
        // then never checked.
        if (!_infoPatrolLogs.equals(_existingPatrolLogs)) {
          // trimMargin strips everything up to each leading bar. The message then reads as the
          // table with its entity class on one line, followed by Expected: with the wanted layout
          // and Found: with the actual one.
          return RoomOpenDelegate.ValidationResult(false,
              """
              |patrol_logs(com.example.data.local.PatrolLogEntity).
              | Expected:
              |""".trimMargin() + _infoPatrolLogs + """
              |
              | Found:
              |""".trimMargin() + _existingPatrolLogs)
        }
        // Same pattern for access_records. It is reached only after patrol_logs has matched, so
        // the reported table is always the first failing one in this order.
        val _columnsAccessRecords: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsAccessRecords.put("ticketId", TableInfo.Column("ticketId", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAccessRecords.put("visitorDni", TableInfo.Column("visitorDni", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAccessRecords.put("visitorName", TableInfo.Column("visitorName", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAccessRecords.put("targetLot", TableInfo.Column("targetLot", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAccessRecords.put("authorizedBy", TableInfo.Column("authorizedBy", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAccessRecords.put("entryTimestamp", TableInfo.Column("entryTimestamp", "TEXT", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAccessRecords.put("status", TableInfo.Column("status", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // notNull false here must agree with the CREATE statement, where vehiclePlate has no NOT
        // NULL. Changing one side without the other makes a table built by createAllTables fail
        // this check.
        _columnsAccessRecords.put("vehiclePlate", TableInfo.Column("vehiclePlate", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAccessRecords.put("isBlacklisted", TableInfo.Column("isBlacklisted", "INTEGER", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAccessRecords.put("blacklistReason", TableInfo.Column("blacklistReason", "TEXT",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAccessRecords.put("qrCodePayload", TableInfo.Column("qrCodePayload", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysAccessRecords: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesAccessRecords: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoAccessRecords: TableInfo = TableInfo("access_records", _columnsAccessRecords,
            _foreignKeysAccessRecords, _indicesAccessRecords)
        val _existingAccessRecords: TableInfo = read(connection, "access_records")
        if (!_infoAccessRecords.equals(_existingAccessRecords)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |access_records(com.example.data.local.AccessRecordEntity).
              | Expected:
              |""".trimMargin() + _infoAccessRecords + """
              |
              | Found:
              |""".trimMargin() + _existingAccessRecords)
        }
        // panic_status is checked against PanicAlertEntity, the class named in the message below.
        // duressCodeFlag and streamingFeedActive are expected as INTEGER columns.
        val _columnsPanicStatus: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsPanicStatus.put("alertId", TableInfo.Column("alertId", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPanicStatus.put("origin", TableInfo.Column("origin", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPanicStatus.put("severity", TableInfo.Column("severity", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPanicStatus.put("duressCodeFlag", TableInfo.Column("duressCodeFlag", "INTEGER", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPanicStatus.put("streamingFeedActive", TableInfo.Column("streamingFeedActive",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPanicStatus.put("lat", TableInfo.Column("lat", "REAL", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPanicStatus.put("lng", TableInfo.Column("lng", "REAL", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPanicStatus.put("triggeredAt", TableInfo.Column("triggeredAt", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPanicStatus.put("status", TableInfo.Column("status", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPanicStatus.put("notes", TableInfo.Column("notes", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysPanicStatus: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesPanicStatus: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoPanicStatus: TableInfo = TableInfo("panic_status", _columnsPanicStatus,
            _foreignKeysPanicStatus, _indicesPanicStatus)
        val _existingPanicStatus: TableInfo = read(connection, "panic_status")
        if (!_infoPanicStatus.equals(_existingPanicStatus)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |panic_status(com.example.data.local.PanicAlertEntity).
              | Expected:
              |""".trimMargin() + _infoPanicStatus + """
              |
              | Found:
              |""".trimMargin() + _existingPanicStatus)
        }
        // Expected layout of soc_telemetry_heartbeats: eight columns keyed by heartbeatId, all NOT
        // NULL.
        val _columnsTelemetryHeartbeats: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsTelemetryHeartbeats.put("heartbeatId", TableInfo.Column("heartbeatId", "TEXT", true,
            1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTelemetryHeartbeats.put("timestamp", TableInfo.Column("timestamp", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTelemetryHeartbeats.put("batteryPct", TableInfo.Column("batteryPct", "INTEGER", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTelemetryHeartbeats.put("isCriticalLowBattery",
            TableInfo.Column("isCriticalLowBattery", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTelemetryHeartbeats.put("operatorId", TableInfo.Column("operatorId", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTelemetryHeartbeats.put("lat", TableInfo.Column("lat", "REAL", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTelemetryHeartbeats.put("lng", TableInfo.Column("lng", "REAL", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTelemetryHeartbeats.put("dispatchMessage", TableInfo.Column("dispatchMessage",
            "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysTelemetryHeartbeats: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesTelemetryHeartbeats: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoTelemetryHeartbeats: TableInfo = TableInfo("soc_telemetry_heartbeats",
            _columnsTelemetryHeartbeats, _foreignKeysTelemetryHeartbeats,
            _indicesTelemetryHeartbeats)
        val _existingTelemetryHeartbeats: TableInfo = read(connection, "soc_telemetry_heartbeats")
        if (!_infoTelemetryHeartbeats.equals(_existingTelemetryHeartbeats)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |soc_telemetry_heartbeats(com.example.data.local.TelemetryHeartbeatEntity).
              | Expected:
              |""".trimMargin() + _infoTelemetryHeartbeats + """
              |
              | Found:
              |""".trimMargin() + _existingTelemetryHeartbeats)
        }
        // incident_reports expects twelve columns, all NOT NULL, so photoUri and cloudStorageUrl
        // must carry a string on every row. A NULL in either makes inserts fail.
        val _columnsIncidentReports: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsIncidentReports.put("reportId", TableInfo.Column("reportId", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsIncidentReports.put("title", TableInfo.Column("title", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsIncidentReports.put("description", TableInfo.Column("description", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsIncidentReports.put("photoUri", TableInfo.Column("photoUri", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsIncidentReports.put("cloudStorageUrl", TableInfo.Column("cloudStorageUrl", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsIncidentReports.put("forensicHash", TableInfo.Column("forensicHash", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsIncidentReports.put("timestamp", TableInfo.Column("timestamp", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsIncidentReports.put("gpsLat", TableInfo.Column("gpsLat", "REAL", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsIncidentReports.put("gpsLng", TableInfo.Column("gpsLng", "REAL", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsIncidentReports.put("guardId", TableInfo.Column("guardId", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsIncidentReports.put("severity", TableInfo.Column("severity", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsIncidentReports.put("syncStatus", TableInfo.Column("syncStatus", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysIncidentReports: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesIncidentReports: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoIncidentReports: TableInfo = TableInfo("incident_reports", _columnsIncidentReports,
            _foreignKeysIncidentReports, _indicesIncidentReports)
        val _existingIncidentReports: TableInfo = read(connection, "incident_reports")
        if (!_infoIncidentReports.equals(_existingIncidentReports)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |incident_reports(com.example.data.local.IncidentReportEntity).
              | Expected:
              |""".trimMargin() + _infoIncidentReports + """
              |
              | Found:
              |""".trimMargin() + _existingIncidentReports)
        }
        // security_guards is keyed by guardId, and uniformScore is its one REAL column. Its
        // radioChannel column is unrelated at the schema level to the radioChannel column in
        // security_posts.
        val _columnsSecurityGuards: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsSecurityGuards.put("guardId", TableInfo.Column("guardId", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSecurityGuards.put("fullName", TableInfo.Column("fullName", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSecurityGuards.put("dni", TableInfo.Column("dni", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSecurityGuards.put("roleCode", TableInfo.Column("roleCode", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSecurityGuards.put("assignedPostId", TableInfo.Column("assignedPostId", "TEXT", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSecurityGuards.put("assignedPostName", TableInfo.Column("assignedPostName", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSecurityGuards.put("currentShift", TableInfo.Column("currentShift", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSecurityGuards.put("status", TableInfo.Column("status", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSecurityGuards.put("phone", TableInfo.Column("phone", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSecurityGuards.put("uniformScore", TableInfo.Column("uniformScore", "REAL", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSecurityGuards.put("assignedSector", TableInfo.Column("assignedSector", "TEXT", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSecurityGuards.put("radioChannel", TableInfo.Column("radioChannel", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysSecurityGuards: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesSecurityGuards: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoSecurityGuards: TableInfo = TableInfo("security_guards", _columnsSecurityGuards,
            _foreignKeysSecurityGuards, _indicesSecurityGuards)
        val _existingSecurityGuards: TableInfo = read(connection, "security_guards")
        if (!_infoSecurityGuards.equals(_existingSecurityGuards)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |security_guards(com.example.data.local.SecurityGuardEntity).
              | Expected:
              |""".trimMargin() + _infoSecurityGuards + """
              |
              | Found:
              |""".trimMargin() + _existingSecurityGuards)
        }
        // security_posts stores assignedGuardId and assignedGuardName as plain TEXT with no
        // foreign key to security_guards. The schema therefore does not stop them drifting apart
        // from the guard rows.
        val _columnsSecurityPosts: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsSecurityPosts.put("postId", TableInfo.Column("postId", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSecurityPosts.put("name", TableInfo.Column("name", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSecurityPosts.put("category", TableInfo.Column("category", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSecurityPosts.put("assignedGuardId", TableInfo.Column("assignedGuardId", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSecurityPosts.put("assignedGuardName", TableInfo.Column("assignedGuardName", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSecurityPosts.put("coverageStatus", TableInfo.Column("coverageStatus", "TEXT", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSecurityPosts.put("radioChannel", TableInfo.Column("radioChannel", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSecurityPosts.put("currentShift", TableInfo.Column("currentShift", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSecurityPosts.put("lastInspectionScore", TableInfo.Column("lastInspectionScore",
            "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSecurityPosts.put("pendingNovedadesCount", TableInfo.Column("pendingNovedadesCount",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSecurityPosts.put("locationDescription", TableInfo.Column("locationDescription",
            "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysSecurityPosts: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesSecurityPosts: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoSecurityPosts: TableInfo = TableInfo("security_posts", _columnsSecurityPosts,
            _foreignKeysSecurityPosts, _indicesSecurityPosts)
        val _existingSecurityPosts: TableInfo = read(connection, "security_posts")
        if (!_infoSecurityPosts.equals(_existingSecurityPosts)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |security_posts(com.example.data.local.SecurityPostEntity).
              | Expected:
              |""".trimMargin() + _infoSecurityPosts + """
              |
              | Found:
              |""".trimMargin() + _existingSecurityPosts)
        }
        // shift_schedules stores guard and post names next to their ids. hoursExpected is its only
        // INTEGER column.
        val _columnsShiftSchedules: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsShiftSchedules.put("scheduleId", TableInfo.Column("scheduleId", "TEXT", true, 1,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsShiftSchedules.put("guardId", TableInfo.Column("guardId", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsShiftSchedules.put("guardName", TableInfo.Column("guardName", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsShiftSchedules.put("postId", TableInfo.Column("postId", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsShiftSchedules.put("postName", TableInfo.Column("postName", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsShiftSchedules.put("date", TableInfo.Column("date", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsShiftSchedules.put("shiftType", TableInfo.Column("shiftType", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsShiftSchedules.put("hoursExpected", TableInfo.Column("hoursExpected", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsShiftSchedules.put("attendanceStatus", TableInfo.Column("attendanceStatus", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // clockIn and clockOut are the two entries with notNull false, which matches the CREATE
        // statement for this table.
        _columnsShiftSchedules.put("clockIn", TableInfo.Column("clockIn", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsShiftSchedules.put("clockOut", TableInfo.Column("clockOut", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsShiftSchedules.put("notes", TableInfo.Column("notes", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysShiftSchedules: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesShiftSchedules: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoShiftSchedules: TableInfo = TableInfo("shift_schedules", _columnsShiftSchedules,
            _foreignKeysShiftSchedules, _indicesShiftSchedules)
        val _existingShiftSchedules: TableInfo = read(connection, "shift_schedules")
        if (!_infoShiftSchedules.equals(_existingShiftSchedules)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |shift_schedules(com.example.data.local.ShiftScheduleEntity).
              | Expected:
              |""".trimMargin() + _infoShiftSchedules + """
              |
              | Found:
              |""".trimMargin() + _existingShiftSchedules)
        }
        // extended_access_records is expected with seventeen columns keyed by ticketId, two of
        // them nullable: vehiclePlate and exitTimestamp.
        val _columnsExtendedAccessRecords: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsExtendedAccessRecords.put("ticketId", TableInfo.Column("ticketId", "TEXT", true, 1,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExtendedAccessRecords.put("categoryCode", TableInfo.Column("categoryCode", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExtendedAccessRecords.put("personDni", TableInfo.Column("personDni", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExtendedAccessRecords.put("personName", TableInfo.Column("personName", "TEXT", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExtendedAccessRecords.put("targetLot", TableInfo.Column("targetLot", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExtendedAccessRecords.put("authorizedBy", TableInfo.Column("authorizedBy", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExtendedAccessRecords.put("company", TableInfo.Column("company", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExtendedAccessRecords.put("vehiclePlate", TableInfo.Column("vehiclePlate", "TEXT",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExtendedAccessRecords.put("vehicleType", TableInfo.Column("vehicleType", "TEXT", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExtendedAccessRecords.put("hasDocRetained", TableInfo.Column("hasDocRetained",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExtendedAccessRecords.put("toolsDeclared", TableInfo.Column("toolsDeclared", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExtendedAccessRecords.put("entryTimestamp", TableInfo.Column("entryTimestamp", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // exitTimestamp is nullable, so a row can be stored without an exit time, whereas
        // entryTimestamp must always be present.
        _columnsExtendedAccessRecords.put("exitTimestamp", TableInfo.Column("exitTimestamp", "TEXT",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExtendedAccessRecords.put("status", TableInfo.Column("status", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsExtendedAccessRecords.put("guardId", TableInfo.Column("guardId", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExtendedAccessRecords.put("gateName", TableInfo.Column("gateName", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExtendedAccessRecords.put("qrCodePayload", TableInfo.Column("qrCodePayload", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysExtendedAccessRecords: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesExtendedAccessRecords: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoExtendedAccessRecords: TableInfo = TableInfo("extended_access_records",
            _columnsExtendedAccessRecords, _foreignKeysExtendedAccessRecords,
            _indicesExtendedAccessRecords)
        val _existingExtendedAccessRecords: TableInfo = read(connection,
            "extended_access_records")
        if (!_infoExtendedAccessRecords.equals(_existingExtendedAccessRecords)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |extended_access_records(com.example.data.local.ExtendedAccessEntity).
              | Expected:
              |""".trimMargin() + _infoExtendedAccessRecords + """
              |
              | Found:
              |""".trimMargin() + _existingExtendedAccessRecords)
        }
        // guard_handovers expects fifteen NOT NULL columns keyed by handoverId, including the
        // three INTEGER delivery columns.
        val _columnsGuardHandovers: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsGuardHandovers.put("handoverId", TableInfo.Column("handoverId", "TEXT", true, 1,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGuardHandovers.put("postId", TableInfo.Column("postId", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsGuardHandovers.put("postName", TableInfo.Column("postName", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsGuardHandovers.put("outgoingGuardId", TableInfo.Column("outgoingGuardId", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGuardHandovers.put("outgoingGuardName", TableInfo.Column("outgoingGuardName", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGuardHandovers.put("incomingGuardId", TableInfo.Column("incomingGuardId", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGuardHandovers.put("incomingGuardName", TableInfo.Column("incomingGuardName", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGuardHandovers.put("timestamp", TableInfo.Column("timestamp", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsGuardHandovers.put("handyVhfStatus", TableInfo.Column("handyVhfStatus", "TEXT", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGuardHandovers.put("keysDelivered", TableInfo.Column("keysDelivered", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGuardHandovers.put("flashlightDelivered", TableInfo.Column("flashlightDelivered",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGuardHandovers.put("armorVestDelivered", TableInfo.Column("armorVestDelivered",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGuardHandovers.put("pendingOrders", TableInfo.Column("pendingOrders", "TEXT", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGuardHandovers.put("cryptoSeal", TableInfo.Column("cryptoSeal", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGuardHandovers.put("status", TableInfo.Column("status", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysGuardHandovers: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesGuardHandovers: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoGuardHandovers: TableInfo = TableInfo("guard_handovers", _columnsGuardHandovers,
            _foreignKeysGuardHandovers, _indicesGuardHandovers)
        val _existingGuardHandovers: TableInfo = read(connection, "guard_handovers")
        if (!_infoGuardHandovers.equals(_existingGuardHandovers)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |guard_handovers(com.example.data.local.GuardHandoverEntity).
              | Expected:
              |""".trimMargin() + _infoGuardHandovers + """
              |
              | Found:
              |""".trimMargin() + _existingGuardHandovers)
        }
        // supervisor_inspections has sixteen columns and is checked last. Its mismatch is reported
        // only when all ten tables before it match.
        val _columnsSupervisorInspections: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsSupervisorInspections.put("inspectionId", TableInfo.Column("inspectionId", "TEXT",
            true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSupervisorInspections.put("supervisorId", TableInfo.Column("supervisorId", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSupervisorInspections.put("supervisorName", TableInfo.Column("supervisorName", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSupervisorInspections.put("postId", TableInfo.Column("postId", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSupervisorInspections.put("postName", TableInfo.Column("postName", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSupervisorInspections.put("guardOnDutyId", TableInfo.Column("guardOnDutyId", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSupervisorInspections.put("guardOnDutyName", TableInfo.Column("guardOnDutyName",
            "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSupervisorInspections.put("timestamp", TableInfo.Column("timestamp", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSupervisorInspections.put("uniformRating", TableInfo.Column("uniformRating",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSupervisorInspections.put("vigilanceRating", TableInfo.Column("vigilanceRating",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSupervisorInspections.put("equipmentRating", TableInfo.Column("equipmentRating",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSupervisorInspections.put("postCleanlinessRating",
            TableInfo.Column("postCleanlinessRating", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // overallScore is REAL, while the four ratings before it are INTEGER. Nothing here checks
        // how the score relates to the ratings.
        _columnsSupervisorInspections.put("overallScore", TableInfo.Column("overallScore", "REAL",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSupervisorInspections.put("observations", TableInfo.Column("observations", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSupervisorInspections.put("actionTaken", TableInfo.Column("actionTaken", "TEXT", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSupervisorInspections.put("forensicHash", TableInfo.Column("forensicHash", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysSupervisorInspections: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesSupervisorInspections: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoSupervisorInspections: TableInfo = TableInfo("supervisor_inspections",
            _columnsSupervisorInspections, _foreignKeysSupervisorInspections,
            _indicesSupervisorInspections)
        val _existingSupervisorInspections: TableInfo = read(connection, "supervisor_inspections")
        if (!_infoSupervisorInspections.equals(_existingSupervisorInspections)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |supervisor_inspections(com.example.data.local.SupervisorInspectionEntity).
              | Expected:
              |""".trimMargin() + _infoSupervisorInspections + """
              |
              | Found:
              |""".trimMargin() + _existingSupervisorInspections)
        }
        // Reached only after all eleven comparisons pass. The message is null because there is
        // nothing to report.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  /**
   * Builds the tracker that Room uses to tell observers which tables changed after writes. Both
   * maps are empty because this schema registers no full-text-search shadow tables and no views.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    // The varargs list the eleven tables the tracker watches. A table missing from this list would
    // not notify observers when it is written.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "patrol_logs", "access_records",
        "panic_status", "soc_telemetry_heartbeats", "incident_reports", "security_guards",
        "security_posts", "shift_schedules", "extended_access_records", "guard_handovers",
        "supervisor_inspections")
  }

  /**
   * Deletes all rows from the eleven entity tables but keeps the tables themselves and
   * room_master_table. The false argument tells performClear there are no foreign keys to handle,
   * which matches the empty foreign-key sets in validation.
   */
  public override fun clearAllTables() {
    super.performClear(false, "patrol_logs", "access_records", "panic_status",
        "soc_telemetry_heartbeats", "incident_reports", "security_guards", "security_posts",
        "shift_schedules", "extended_access_records", "guard_handovers", "supervisor_inspections")
  }

  /**
   * Maps each DAO interface to the converter classes its implementation reports needing. Room uses
   * the map when the database is built to check that every required converter was supplied. All
   * eleven DAOs have an entry.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(PatrolLogDao::class, PatrolLogDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(AccessRecordDao::class, AccessRecordDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(PanicStatusDao::class, PanicStatusDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(TelemetryHeartbeatDao::class,
        TelemetryHeartbeatDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(IncidentReportDao::class, IncidentReportDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(SecurityGuardDao::class, SecurityGuardDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(SecurityPostDao::class, SecurityPostDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ShiftScheduleDao::class, ShiftScheduleDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ExtendedAccessDao::class, ExtendedAccessDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(GuardHandoverDao::class, GuardHandoverDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(SupervisorInspectionDao::class,
        SupervisorInspectionDao_Impl.requiredConverters)
    return _typeConvertersMap
  }

  /**
   * Returns an empty set because no auto-migration spec classes are needed.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  /**
   * Returns an empty list, so Room gets no automatic migrations from this class whatever spec map
   * it passes in.
   */
  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>,
      AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Reading value builds the DAO on the first call and returns that same instance on every later
   * call.
   */
  public override fun patrolLogDao(): PatrolLogDao = _patrolLogDao.value

  public override fun accessRecordDao(): AccessRecordDao = _accessRecordDao.value

  public override fun panicStatusDao(): PanicStatusDao = _panicStatusDao.value

  public override fun telemetryHeartbeatDao(): TelemetryHeartbeatDao = _telemetryHeartbeatDao.value

  public override fun incidentReportDao(): IncidentReportDao = _incidentReportDao.value

  public override fun securityGuardDao(): SecurityGuardDao = _securityGuardDao.value

  public override fun securityPostDao(): SecurityPostDao = _securityPostDao.value

  public override fun shiftScheduleDao(): ShiftScheduleDao = _shiftScheduleDao.value

  public override fun extendedAccessDao(): ExtendedAccessDao = _extendedAccessDao.value

  public override fun guardHandoverDao(): GuardHandoverDao = _guardHandoverDao.value

  /**
   * Last accessor. Like the others, it returns the same instance after the first call on this
   * database.
   */
  public override fun supervisorInspectionDao(): SupervisorInspectionDao =
      _supervisorInspectionDao.value
}
