package requests

/** Makes the requests of an API client. */
interface RequestFactory
