/*
 * Acts as a read-only property delegate on Context that builds one preferences DataStore on first
 * read and returns that same instance afterwards. Creation uses double-checked locking: the
 * volatile cache is read without the lock, and only a miss enters the synchronized block.
 */
package datastore

import android.content.Context
import androidx.datastore.core.DataMigration
import androidx.datastore.core.DataStore
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStoreFile
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty
import kotlinx.coroutines.CoroutineScope

class DataStoreProperty (
  private val name: String,
  private val corruptionHandler: ReplaceFileCorruptionHandler<Preferences>?,
  private val produceMigrations: (Context) -> List<DataMigration<Preferences>>,
  private val scope: CoroutineScope): ReadOnlyProperty<Context, DataStore<Preferences>> {
  @Volatile
  private var cachedDataStore: DataStore<Preferences>? = null

  private val lock = Any()

  override fun getValue(thisRef: Context, property: KProperty<*>): DataStore<Preferences> {
    return cachedDataStore ?: synchronized(lock) {
      // Checked again under the lock so only one instance is ever created
      if (cachedDataStore == null) {
        // The migrations and the file location both get the application context, and the Context
        // the property was read from is not passed to the factory.
        val applicationContext = thisRef.applicationContext
        cachedDataStore = PreferenceDataStoreFactory.create(
          corruptionHandler,
          produceMigrations.invoke(applicationContext),
          scope
        ) {
          applicationContext.preferencesDataStoreFile(name)
        }
      }

      // This is non-null here, because the block above assigns the cache whenever it was empty.
      cachedDataStore!!
    }
  }
}
