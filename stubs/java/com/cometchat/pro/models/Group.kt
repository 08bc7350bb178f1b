// Stand-in for CometChat's Group (not served): the chat group a pushed group message was sent to.
package com.cometchat.pro.models

class Group(val guid: String?, val owner: String?, val description: String?, val groupType: String?, val password: String?)
