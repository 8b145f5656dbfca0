// Stands in for Play Billing's shrunk pending-purchase parameters (nothing to set here).
package billingsetup

class IndexedParams(val kind: Int)
