// Stand-in for the event-transport runtime's Uploader: the two stores it writes to.
package scheduling

class Uploader(val eventStore: Any, val metricsStore: Any)
