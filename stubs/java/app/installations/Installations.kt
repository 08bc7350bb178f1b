// Stand-in for Firebase Installations (not served): the app installation's id service, as a type only.
package app.installations

interface Installations
