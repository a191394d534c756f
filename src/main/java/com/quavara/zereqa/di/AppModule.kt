/*
 * Hilt module, installed in the singleton component, that wires the app's data layer. It binds the
 * repository interfaces to their implementations, hands out the Firebase singletons, builds one
 * Room database and gives out its DAOs, and builds the two Retrofit services. Each Retrofit
 * service takes its base URL from a JVM system property when one is set, and otherwise from a
 * string resource. Gson turns the JSON replies into the response classes.
 */
package com.quavara.zereqa.di

import android.content.Context
import androidx.room.Room
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.quavara.zereqa.R
import com.quavara.zereqa.data.local.AppDatabase
import com.quavara.zereqa.data.local.CommentDao
import com.quavara.zereqa.data.local.CommentReplyDao
import com.quavara.zereqa.data.local.FollowDao
import com.quavara.zereqa.data.local.ReportDao
import com.quavara.zereqa.data.local.SeriesDao
import com.quavara.zereqa.data.local.VideoDao
import com.quavara.zereqa.data.remote.YouTubeApiService
import com.quavara.zereqa.data.remote.ZereqaApiService
import com.quavara.zereqa.data.repository.AuthRepositoryImpl
import com.quavara.zereqa.data.repository.UserRepositoryImpl
import com.quavara.zereqa.data.repository.YouTubeRepositoryImpl
import com.quavara.zereqa.domain.repository.AuthRepository
import com.quavara.zereqa.domain.repository.UserRepository
import com.quavara.zereqa.domain.repository.YouTubeRepository
import dagger.Binds
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@Module
@InstallIn(SingletonComponent::class)
abstract class AppModule {

    @Binds @Singleton
    abstract fun bindAuthRepository(impl: AuthRepositoryImpl): AuthRepository

    @Binds @Singleton
    abstract fun bindUserRepository(impl: UserRepositoryImpl): UserRepository

    @Binds @Singleton
    abstract fun bindYouTubeRepository(impl: YouTubeRepositoryImpl): YouTubeRepository

    companion object {
        @Provides @Singleton
        fun provideFirebaseAuth(): FirebaseAuth = FirebaseAuth.getInstance()

        @Provides @Singleton
        fun provideFirestore(): FirebaseFirestore = FirebaseFirestore.getInstance()

        /**
         * The whole app uses one database file named "zereqa_db", built with the application
         * context so it holds no Activity.
         */
        @Provides @Singleton
        fun provideDatabase(@ApplicationContext context: Context): AppDatabase =
            Room.databaseBuilder(context, AppDatabase::class.java, "zereqa_db").build()

        /**
         * These DAO providers are unscoped, but each one only asks the singleton database for its
         * DAO.
         */
        @Provides fun provideVideoDao(db: AppDatabase): VideoDao = db.videoDao()
        @Provides fun provideCommentDao(db: AppDatabase): CommentDao = db.commentDao()
        @Provides fun provideCommentReplyDao(db: AppDatabase): CommentReplyDao = db.commentReplyDao()
        @Provides fun provideSeriesDao(db: AppDatabase): SeriesDao = db.seriesDao()
        @Provides fun provideFollowDao(db: AppDatabase): FollowDao = db.followDao()
        @Provides fun provideReportDao(db: AppDatabase): ReportDao = db.reportDao()

        /** Retrofit on a base URL from its system property (a run points it at a local server), else the resource. */
        private fun retrofit(context: Context, property: String, resId: Int): Retrofit =
            Retrofit.Builder()
                .baseUrl(System.getProperty(property) ?: context.getString(resId))
                .addConverterFactory(GsonConverterFactory.create())
                .build()

        /**
         * Retrofit.baseUrl throws if the URL does not end in "/", so both the system property
         * value and youtube_base_url must end with one.
         */
        @Provides @Singleton
        fun provideYouTubeApiService(@ApplicationContext context: Context): YouTubeApiService =
            retrofit(context, "zereqa.youtubeBaseUrl", R.string.youtube_base_url).create(YouTubeApiService::class.java)

        /**
         * Same builder, pointed at the upload server's URL; every caller of ZereqaApiService
         * shares the one instance.
         */
        @Provides @Singleton
        fun provideZereqaApiService(@ApplicationContext context: Context): ZereqaApiService =
            retrofit(context, "zereqa.uploadBaseUrl", R.string.upload_base_url).create(ZereqaApiService::class.java)
    }
}
