// Stand-in names for androidx.sqlite's SupportSQLiteOpenHelper types: they are those classes.
package sqlite

import androidx.sqlite.db.SupportSQLiteOpenHelper

typealias OpenHelper = SupportSQLiteOpenHelper
typealias OpenHelperConfiguration = SupportSQLiteOpenHelper.Configuration
typealias OpenHelperFactory = SupportSQLiteOpenHelper.Factory
