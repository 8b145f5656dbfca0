// Stands in for the ads SDK's ad whose events the app's AdsManager handles.
package adstate

interface AdState
