/*
 * Implements GuardHandoverDao with Room for the guard_handovers table. The constructor keeps the
 * database and builds one insert adapter, and insertHandover runs that adapter inside a suspending
 * write transaction. getAllHandovers returns a Flow that reruns its SELECT whenever Room marks
 * guard_handovers as changed, so a committed insert leads to a fresh list for collectors. In both
 * directions the three Boolean flags map to the integers 1 and 0, and every other field maps to
 * text.
 */
package com.example.data.local

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "UNUSED_PARAMETER")
public class GuardHandoverDao_Impl(
  __db: RoomDatabase,
) : GuardHandoverDao {
  private val __db: RoomDatabase

  /**
   * Built once in init and reused for every insert, so its column list and the bind indices below
   * must stay in step with GuardHandoverEntity.
   */
  private val __insertAdapterOfGuardHandoverEntity: EntityInsertAdapter<GuardHandoverEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfGuardHandoverEntity = object : EntityInsertAdapter<GuardHandoverEntity>() {
      // OR REPLACE means an insert with an existing handoverId deletes the old row and stores the
      // new one, so insertHandover also acts as an update.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `guard_handovers` (`handoverId`,`postId`,`postName`,`outgoingGuardId`,`outgoingGuardName`,`incomingGuardId`,`incomingGuardName`,`timestamp`,`handyVhfStatus`,`keysDelivered`,`flashlightDelivered`,`armorVestDelivered`,`pendingOrders`,`cryptoSeal`,`status`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Indices are 1-based and follow the column order in createQuery, so adding or reordering a
      // column means editing both together or values land in the wrong columns.
      protected override fun bind(statement: SQLiteStatement, entity: GuardHandoverEntity) {
        statement.bindText(1, entity.handoverId)
        statement.bindText(2, entity.postId)
        statement.bindText(3, entity.postName)
        statement.bindText(4, entity.outgoingGuardId)
        statement.bindText(5, entity.outgoingGuardName)
        statement.bindText(6, entity.incomingGuardId)
        statement.bindText(7, entity.incomingGuardName)
        statement.bindText(8, entity.timestamp)
        statement.bindText(9, entity.handyVhfStatus)
        // True binds 1 and false binds 0, which matches the != 0 test used when the row is read
        // back.
        val _tmp: Int = if (entity.keysDelivered) 1 else 0
        statement.bindLong(10, _tmp.toLong())
        val _tmp_1: Int = if (entity.flashlightDelivered) 1 else 0
        statement.bindLong(11, _tmp_1.toLong())
        val _tmp_2: Int = if (entity.armorVestDelivered) 1 else 0
        statement.bindLong(12, _tmp_2.toLong())
        statement.bindText(13, entity.pendingOrders)
        statement.bindText(14, entity.cryptoSeal)
        statement.bindText(15, entity.status)
      }
    }
  }

  /**
   * Runs as a write (read-only false) inside a transaction (true), so the insert commits as a unit
   * and the table's observers, such as the getAllHandovers Flow, can re-query afterwards.
   */
  public override suspend fun insertHandover(handover: GuardHandoverEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfGuardHandoverEntity.insert(_connection, handover)
  }

  public override fun getAllHandovers(): Flow<List<GuardHandoverEntity>> {
    // timestamp is text, so DESC sorts by string comparison, and the list is newest-first only
    // when stored strings sort in time order, e.g. a fixed-width year-first format.
    val _sql: String = "SELECT * FROM guard_handovers ORDER BY timestamp DESC"
    // The block runs when the Flow is collected and again each time guard_handovers is
    // invalidated, emitting a whole new list each time; false means the read is not wrapped in a
    // transaction.
    return createFlow(__db, false, arrayOf("guard_handovers")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Each index is looked up by name once, before the loop, and a column missing from the
        // result makes this throw.
        val _columnIndexOfHandoverId: Int = getColumnIndexOrThrow(_stmt, "handoverId")
        val _columnIndexOfPostId: Int = getColumnIndexOrThrow(_stmt, "postId")
        val _columnIndexOfPostName: Int = getColumnIndexOrThrow(_stmt, "postName")
        val _columnIndexOfOutgoingGuardId: Int = getColumnIndexOrThrow(_stmt, "outgoingGuardId")
        val _columnIndexOfOutgoingGuardName: Int = getColumnIndexOrThrow(_stmt, "outgoingGuardName")
        val _columnIndexOfIncomingGuardId: Int = getColumnIndexOrThrow(_stmt, "incomingGuardId")
        val _columnIndexOfIncomingGuardName: Int = getColumnIndexOrThrow(_stmt, "incomingGuardName")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfHandyVhfStatus: Int = getColumnIndexOrThrow(_stmt, "handyVhfStatus")
        val _columnIndexOfKeysDelivered: Int = getColumnIndexOrThrow(_stmt, "keysDelivered")
        val _columnIndexOfFlashlightDelivered: Int = getColumnIndexOrThrow(_stmt, "flashlightDelivered")
        val _columnIndexOfArmorVestDelivered: Int = getColumnIndexOrThrow(_stmt, "armorVestDelivered")
        val _columnIndexOfPendingOrders: Int = getColumnIndexOrThrow(_stmt, "pendingOrders")
        val _columnIndexOfCryptoSeal: Int = getColumnIndexOrThrow(_stmt, "cryptoSeal")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        // An empty table leaves this list empty, so collectors get an empty list rather than no
        // emission.
        val _result: MutableList<GuardHandoverEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: GuardHandoverEntity
          val _tmpHandoverId: String
          _tmpHandoverId = _stmt.getText(_columnIndexOfHandoverId)
          val _tmpPostId: String
          _tmpPostId = _stmt.getText(_columnIndexOfPostId)
          val _tmpPostName: String
          _tmpPostName = _stmt.getText(_columnIndexOfPostName)
          val _tmpOutgoingGuardId: String
          _tmpOutgoingGuardId = _stmt.getText(_columnIndexOfOutgoingGuardId)
          val _tmpOutgoingGuardName: String
          _tmpOutgoingGuardName = _stmt.getText(_columnIndexOfOutgoingGuardName)
          val _tmpIncomingGuardId: String
          _tmpIncomingGuardId = _stmt.getText(_columnIndexOfIncomingGuardId)
          val _tmpIncomingGuardName: String
          _tmpIncomingGuardName = _stmt.getText(_columnIndexOfIncomingGuardName)
          val _tmpTimestamp: String
          _tmpTimestamp = _stmt.getText(_columnIndexOfTimestamp)
          val _tmpHandyVhfStatus: String
          _tmpHandyVhfStatus = _stmt.getText(_columnIndexOfHandyVhfStatus)
          val _tmpKeysDelivered: Boolean
          val _tmp: Int
          // Any nonzero stored value reads as true: 1 or 2 gives true, and 0 gives false.
          _tmp = _stmt.getLong(_columnIndexOfKeysDelivered).toInt()
          _tmpKeysDelivered = _tmp != 0
          val _tmpFlashlightDelivered: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfFlashlightDelivered).toInt()
          _tmpFlashlightDelivered = _tmp_1 != 0
          val _tmpArmorVestDelivered: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfArmorVestDelivered).toInt()
          _tmpArmorVestDelivered = _tmp_2 != 0
          val _tmpPendingOrders: String
          _tmpPendingOrders = _stmt.getText(_columnIndexOfPendingOrders)
          val _tmpCryptoSeal: String
          _tmpCryptoSeal = _stmt.getText(_columnIndexOfCryptoSeal)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          // Arguments are positional and must follow the constructor order of GuardHandoverEntity.
          _item = GuardHandoverEntity(_tmpHandoverId,_tmpPostId,_tmpPostName,_tmpOutgoingGuardId,_tmpOutgoingGuardName,_tmpIncomingGuardId,_tmpIncomingGuardName,_tmpTimestamp,_tmpHandyVhfStatus,_tmpKeysDelivered,_tmpFlashlightDelivered,_tmpArmorVestDelivered,_tmpPendingOrders,_tmpCryptoSeal,_tmpStatus)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the prepared statement even when a lookup or read throws.
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Empty because every column is String or Boolean, which Room stores without converters.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
