package app.upload

typealias Uploader = com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader
typealias WorkScheduler = com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler
